/*
 * Holds the address of the XML data document in a mutable static field.
 */
package app.data;

public class ApiConfig {

    public static String dataUrl = "https://app.broadcast.example/xml/data.xml";
}
