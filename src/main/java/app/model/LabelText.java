package app.model;

public class LabelText {

    private final String label;
    private final String text;

    public LabelText(String label, String text) {
        this.label = label;
        // Removes "&nbsp;" entirely rather than turning it into a space; text must be non-null.
        this.text = text.replace("&nbsp;", "");
    }


    public String getText() {
        return text;
    }

    public String getLabel() {
        return label;
    }

}
