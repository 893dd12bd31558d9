/*
 * Immutable pair of a row label and an image resource id, both set once in the constructor.
 */
package pack.controls;

/**
 * One row of a filter dialog: its label and its image resource.
 */
public class ItemDialog {

    private String name;
    private int image;

    public ItemDialog(String name, int image) {
        this.name = name;
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public int getImage() {
        return image;
    }
}
