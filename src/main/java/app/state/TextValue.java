/*
 * Mutable wrapper around a single string, readable directly or through getText.
 */
package app.state;

public class TextValue {
    public  String text;
    public TextValue(String text){
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
