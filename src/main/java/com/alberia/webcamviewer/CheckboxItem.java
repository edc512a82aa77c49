/*
 * A toggle item drawn from four checkbox bitmaps: plain, highlighted, checked, and checked plus
 * highlighted. The bitmaps are shared by all instances and handed to ToggleItem together with the
 * height of the plain image. Toggling flips the parent's alternate-image flag.
 */
package com.alberia.webcamviewer;

import ui.BitmapImage;
import ui.Painter;
import ui.ToggleItem;

public class CheckboxItem extends ToggleItem
{
    // use same images for every item
    private static BitmapImage checkboxImage           = null;
    private static BitmapImage highlightedImage        = null;
    private static BitmapImage checkedImage            = null;
    private static BitmapImage checkedHighlightedImage = null;

    private static int checkboxHeight(int index)
    {
        // Called as the first argument of the super call, so each image is loaded before the
        // constructor reads it. The index parameter is not used. Returns the plain image's height,
        // or 0 if that image failed to load.
        if (checkboxImage == null)
            checkboxImage				    = BitmapImage.load( "/checkbox.png" );
        if (highlightedImage == null)
            highlightedImage			    = BitmapImage.load( "/checkboxHighlighted.png" );

        if (checkedImage == null)
            checkedImage                    = BitmapImage.load( "/checkboxChecked.png" );
        if (checkedHighlightedImage == null)
            checkedHighlightedImage         = BitmapImage.load( "/checkboxCheckedHighlighted.png" );

        if ( checkboxImage != null ) {
            return  checkboxImage.getHeight();
        }
        return 0;
    }

    public CheckboxItem(
	           String label,
	           boolean checked,
	    final int x,
	    final int y,
             int index,
             int font)
    {
        // Java evaluates arguments left to right, so checkboxHeight loads the static images before
        // the following arguments read those fields.
        super( label, x, y, checkboxHeight(index), index,
               checkboxImage, highlightedImage,
               checkedImage, checkedHighlightedImage,
                checked,
               font);
    }

    /**
	 * Plot the checkbox on the screen
	 * at the specified location.
	 * @param painter Use this painter to
	 * draw the image
	 */
    @Override
    public void paint( Painter painter )
    {
        super.paint(painter);
    }

    /**
     * Flipping the alternate-image flag is the whole toggle. The x and y values are ignored.
     */
    public void toggle(int x, int y)
    {
        // toggle between checked and unchecked flag
        setUseAltImages(!isUseAltImages());
    }
}
