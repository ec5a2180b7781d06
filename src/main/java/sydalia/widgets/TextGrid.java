/*
 * Concrete grid that shows either text labels or images in its cells and keeps one current index.
 * The text constructor sizes the cells to the widest line and the largest line count among the
 * labels, while the image constructor takes the cell size as given. Clicks reach setSelected
 * through select, which redraws the old and new cells and posts the new index to the listener.
 * isSelected is false only for the current index, so the current cell is drawn through
 * drawUnselected and every other cell through drawSelected.
 */
package sydalia.widgets;

import java.awt.Color;
import java.awt.Component;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.util.StringTokenizer;

/**
 * Selectable Text Grid, extends SelectableGrid to draw either Text
 * or pointers to Images on a grid.
 * Selected cells are drawn in Color select.
 * De-Selected cells are drawn in Color normal.
 */
public class TextGrid extends SelectableGrid {

        /**
         * selected starts at 0, so cell 0 is current before any click. count is the number of
         * labels or images and can be smaller than the number of cells.
         */
        int selected, count;
        Image[] images;
        String[] texts;
        Font font;
        FontMetrics metrics;
        Color selectedColor;
        Color normalColor;
        Component listener;


        public TextGrid( Component listener, String[] texts, int rows, int cols, Font f, FontMetrics m, Color select, Color normal ){
                super(rows,cols);
                this.count = texts.length;
                this.texts = new String[count];
                int maxLines = 1;
                int maxWidth = 0;
                int newWidth;
                for ( int ndx = 0; ndx < count; ndx++ ){
                        this.texts[ndx] = texts[ndx];
                        // StringTokenizer skips empty lines, so text with a blank line between two
                        // others counts as two lines, not three.
                        StringTokenizer st = new StringTokenizer(texts[ndx], "\n", false);
                        if( maxLines < st.countTokens() ){
                                maxLines = st.countTokens();
                        }
                        while(st.hasMoreTokens()) {
                                if((newWidth=m.stringWidth(st.nextToken()))>maxWidth){
                                        maxWidth=newWidth;
                                }
                        }
                }
                // Example: labels whose widest line is 50 pixels, with at most 2 lines at a font
                // height of 12, give 58x32 cells.
                resizeCells(maxWidth, m.getHeight()*maxLines);
                this.listener = listener;
                this.font = f;
                this.metrics = m;
                this.selectedColor = select;
                this.normalColor = normal;
        }

        public TextGrid( Component listener, Image[] images, int rows, int cols, int cellWidth, int cellHeight ){
                super(rows,cols,cellWidth,cellHeight);
                this.listener = listener;
                this.count = images.length;
                this.images = new Image[count];
                for ( int ndx = 0; ndx < count; ndx++ ){
                        this.images[ndx] = images[ndx];
                }
        }

        public void drawContent(Graphics g, int which, Rectangle bounds){
                // Cells past the last label or image stay empty.
                if(which>=count){
                        return;
                }
                if( images != null ){
                        g.drawImage( images[which], bounds.x, bounds.y, bounds.width, bounds.height, this );
                }
                else {
                        g.setFont( font );
                        // The current index uses normalColor, and every other cell uses
                        // selectedColor.
                        if( isSelected(which) ){
                                g.setColor( selectedColor );
                        }
                        else {
                                g.setColor( normalColor );
                        }
                        StringTokenizer st = new StringTokenizer(texts[which], "\n", false);
                        // The first baseline sits one ascent below the content top. Each line is
                        // centred across the content width, so a 10-pixel line in a 20-pixel box
                        // starts 5 pixels in.
                        int yOffset = bounds.y + metrics.getAscent();
                        while (st.hasMoreTokens()) {
                                String s = st.nextToken();
                                int x = bounds.x + ((bounds.width-metrics.stringWidth(s))/2);
                                g.drawString( s, x, yOffset );
                                yOffset += metrics.getHeight();
                        }
                }
        }

        public void fireAction( int which ){
                if(which>=count) {
                        return;
                }
                if( listener != null ){
                        // The argument is the cell index as an Integer.
                        listener.postEvent( new Event( this, Event.ACTION_EVENT, new Integer( which ) ) );
                }
        }

        public boolean isSelected( int which ){
                if( which==selected ){
                        return false;
                }
                else
                        return true;
        }

        public void select( int which ){
                setSelected( which, true );
        }

        /**
         * Nothing happens when which is already current. A disabled target leaves the current cell
         * as it is and is not reported. With fire false, the listener is not told.
         */
        public void setSelected( int which, boolean fire ){
                // toDeselect is the old current cell. It is redrawn raised with drawSelected, and
                // the new current cell is redrawn with drawUnselected.
                if( selected != which ){
                        Graphics g = getGraphics();
                        if(enabled[which]){
                                int toDeselect = selected;
                                selected = which;
                                clearCell( g, toDeselect );
                                drawSelected( g, toDeselect );
                        }
                        // When which is disabled, selected has not changed, so this only redraws
                        // the current cell.
                        clearCell( g, selected );
                        drawUnselected(g, selected );
                        g.dispose();
                        if( fire && enabled[which] ){
                                fireAction( which );
                        }
                }
        }
}
