/*
 * Grid of image cells built on SelectableGrid that reports a click on an enabled cell to a
 * listener component as an ACTION_EVENT whose argument is the cell index as an Integer. The
 * selected field links the mouse methods: select sets it, mouseDrag clears it once the pointer
 * leaves that cell, and mouseUp posts the event only when the release lands on it, then resets it
 * to -1.
 */
package sydalia.widgets;

import java.awt.Component;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

public class ImageGrid extends SelectableGrid {
	int selected = -1;
	Image[] images;
	Component listener;

	public ImageGrid(Component listener, Image[] images, int rows, int columns, int cellWidth, int cellHeight,
			int borderWidth, int vgap) {
	
		super(rows, columns, cellWidth, cellHeight, borderWidth, vgap);
		this.images = images;
		this.listener = listener;
	}

	/**
	 * Each image is scaled to fill the cell rectangle; cells past the end of images, or with a
	 * null image, stay empty.
	 */
	void drawContent(Graphics g, int idx, Rectangle rc) {
		if (idx < images.length && images[idx] != null)
			g.drawImage(images[idx], rc.x, rc.y, rc.width, rc.height, this);
	}
	void fireAction (int cell) {
		if (cell < images.length && enabled[cell] && listener != null) { 
			listener.postEvent(new Event(this, Event.ACTION_EVENT, new Integer(cell)));
		}
	}
	public boolean isSelected(int cell) {
		return true;
	}
    public void select(int cell) {
        Graphics g = getGraphics();
        selected = cell;
        clearCell(g, cell);
		drawUnselected(g, cell);
		g.dispose();
	}
    public boolean mouseUp(Event ev, int x, int y) {
		int idx = cellAt(x, y);
		if (idx == selected 
			&& idx != -1
			&& idx < images.length
			&& enabled[idx]
			&& listener != null) {
				
			listener.postEvent(new Event(this, Event.ACTION_EVENT, new Integer(idx)));
		}
		if (idx != -1 && enabled[idx]) {
			Graphics g = getGraphics();
			if (g != null) {
				selected = idx;
				clearCell(g, idx);
				drawSelected(g, idx);
				g.dispose();
			}
		}
		selected = -1;
		return true;			
	}
    public boolean mouseDrag(Event ev, int x, int y) {
		int cell = cellAt(x, y);
		if (selected != -1 && cell != selected) {
			Graphics g = getGraphics();
			clearCell(g, selected);
			drawSelected(g, selected);
			g.dispose();
			selected = -1;
		}
		return true;
	}

}
