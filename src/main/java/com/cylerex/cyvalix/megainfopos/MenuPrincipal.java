/*
 * Activity that shows one fragment at a time in R.id.container, starting with ListaClientes. It
 * routes the back key, and the order rows' delete buttons, to the fragment in charge.
 */
package com.cylerex.cyvalix.megainfopos;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;

/**
 * Opened by Login after a successful login. Hosts the client list and the order in R.id.container
 * and hands the back key to whichever of them is shown.
 */
public class MenuPrincipal extends ActionBarActivity implements ListaClientes.OnFragmentInteractionListener,
		PedidoFragment.OnFragmentInteractionListener2 {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu_principal);
		// Runs only on a fresh start; after recreation the fragment manager restores the shown
		// fragment, and adding here would stack a second list.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, ListaClientes.newInstance(new Bundle()), ListaClientes.TAG).commit();
		}
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed is never called, so the back key never finishes this activity; with
		// any other fragment in the container it does nothing.
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
		if (fragment instanceof PedidoFragment) {
			((PedidoFragment) fragment).backButtonWasPressed();
		} else if (fragment instanceof ListaClientes) {
			((ListaClientes) fragment).backButtonWasPressed();
		}
	}

	/**
	 * The onClick of each order row's BTNEliminar, whose tag holds the row.
	 */
	public void eliminarItem(View boton) {
		((PedidoFragment) getSupportFragmentManager().findFragmentByTag(PedidoFragment.TAG)).eliminarItem((Button) boton);
	}

	@Override
	public void onFragmentInteraction(String message) {
	}

	@Override
	public void onFragmentInteraction2(String message) {
	}
}
