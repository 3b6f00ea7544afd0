/*
 * Plain mutable holder of three public strings, each null until assigned.
 */
package cyvalix.cloudmedia;

public class DataOtto {
    public String type;
    public String message;
    public String id;
}
