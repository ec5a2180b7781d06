/*
 * Abstract canvas that lays out rows times columns cells in row-major order and maps mouse
 * positions to cell indexes. Subclasses supply what a cell shows, which cells count as selected
 * and what selecting does. This class draws the 3D cell frames, keeps an enabled flag per cell,
 * routes clicks on enabled cells to select, and writes the hovered cell's tooltip into a text
 * component. Each cell is the requested content size plus 8 pixels, and the canvas size follows
 * from the cell size and the margin.
 */
package sydalia.widgets;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.TextComponent;

/**
 * Generic Selectable Grid, a Canvas with clickable cells laid out in a grid.
 *
 */
public abstract class SelectableGrid extends Canvas {

  private static final int DEFAULT_MARGIN = 2;

  /**
   * Extra pixels per cell around the content. The content sits 4 pixels in from the cell edge.
   */
  private static final int CELL_EXTRA = 8;

  /**
   * Full cell width including CELL_EXTRA, not the content width.
   */
  private int cellWidth = 20;

  private int cellHeight = 20;

  private int gap;

  private int extra;

  private int margin;

  TextComponent tooltipField;

  String[] tooltips;

  /**
   * Last cell whose tooltip was shown, or -1 outside the grid. It keeps the field from being
   * rewritten on every move within one cell.
   */
  int hoverIndex = -1;

  private int cellCount;

  private int rows;

  private int columns;

  /**
   * One flag per cell, all true at first. Disabled cells ignore clicks and are drawn without
   * content.
   */
  protected boolean[] enabled;

  public abstract void select(int index);

  abstract void drawContent(Graphics g, int index, Rectangle bounds);

  public abstract boolean isSelected(int index);

  abstract void fireAction(int index);

  public SelectableGrid(int rows, int columns) {
    this(rows, columns, 20, 20, 0, 0, DEFAULT_MARGIN);
  }

  public SelectableGrid(int rows, int columns, int cellSize) {
    this(rows, columns, cellSize, cellSize, 0, 0, DEFAULT_MARGIN);
  }

  public SelectableGrid(int rows, int columns, int cellW, int cellH) {
    this(rows, columns, cellW, cellH, 0, 0, DEFAULT_MARGIN);
  }

  public SelectableGrid(int rows, int columns, int cellW, int cellH,
      int gap, int extra) {
    this(rows, columns, cellW, cellH, gap, extra, DEFAULT_MARGIN);
  }

  /**
   * Example: 3 rows by 4 columns of 20x20 with margin 2 gives 28x28 cells and a 116x88 canvas
   * (4*28+4, 3*28+4). The shorter constructors pass 0 for gap and extra and DEFAULT_MARGIN as the
   * margin.
   */
  public SelectableGrid(int rows, int columns, int cellW, int cellH,
      int gap, int extra, int margin) {
    this.rows = rows;
    this.columns = columns;
    this.cellCount = rows * columns;
    this.cellWidth = cellW + CELL_EXTRA;
    this.cellHeight = cellH + CELL_EXTRA;
    this.gap = gap;
    this.extra = extra;
    this.margin = margin;
    resize(this.cellWidth * columns + margin * 2, this.cellHeight * rows
        + margin * 2);
    setBackground(Color.lightGray);
    enabled = new boolean[columns * rows];
    for (int i = 0; i < (columns * rows); i++) {
      enabled[i] = true;
    }
  }

  public void setTooltips(TextComponent field, String[] data) {
    tooltipField = field;
    tooltips = data;
  }

  /**
   * The cell count stays the same. Only the pixel size of the cells and the canvas is recomputed.
   */
  public void resizeCells(int cellW, int cellH) {
    cellWidth = cellW + CELL_EXTRA;
    cellHeight = cellH + CELL_EXTRA;
    resize(cellWidth * columns + margin * 2, cellHeight * rows + margin * 2);
    repaint();
  }

  /**
   * getGraphics is null before the canvas is displayed. In that case only the flag changes, and
   * the next paint shows it.
   */
  public void disable(int which) {
    if (which < (columns * rows)) {
      enabled[which] = false;
      Graphics g = getGraphics();
      if (g != null) {
        clearCell(g, which);
        drawDisabled(g, which);
        g.dispose();
      }
    }
  }

  public void enable(int which) {
    if (which < (columns * rows)) {
      enabled[which] = true;
      Graphics g = getGraphics();
      if (g != null) {
        if (isSelected(which)) {
          drawSelected(g, which);
        }
        else {
          drawUnselected(g, which);
        }
        g.dispose();
      }
    }
  }

  /**
   * Draws canvas
   */
  public void paint(Graphics g) {
    // Each cell is checked for disabled first, so a disabled cell never shows its content,
    // whatever isSelected says.
    Dimension bounds = size();
    g.setColor(Color.lightGray);
    g.draw3DRect(0, 0, bounds.width - 1, bounds.height - 1, true);
    for (int i = 0; i < cellCount; i++) {
      if (!enabled[i]) {
        drawDisabled(g, i);
      }
      else if (isSelected(i)) {
        drawSelected(g, i);
      }
      else {
        drawUnselected(g, i);
      }
    }
  }

  void drawDisabled(Graphics g, int which) {
    Rectangle bounds = getCellBounds(which);
    g.setColor(Color.darkGray);
    g.draw3DRect(bounds.x, bounds.y, bounds.width, bounds.height, false);
  }

  void drawSelected(Graphics g, int which) {
    Rectangle bounds = getCellBounds(which);

    if ((g != null) && (bounds != null)){
      g.setColor(Color.lightGray);
      g.draw3DRect(bounds.x, bounds.y, bounds.width, bounds.height, true);
      drawContent(g, which, getContentBounds(which, true));
    }
  }

  void drawUnselected(Graphics g, int which) {
    Rectangle bounds = getCellBounds(which);
    g.setColor(Color.darkGray);
    g.draw3DRect(bounds.x, bounds.y, bounds.width, bounds.height, false);
    drawContent(g, which, getContentBounds(which, false));
  }

  public void clearCell(Graphics g, int which) {
    Rectangle bounds = getCellBounds(which);
    if ((g != null) && (bounds != null))
      g.clearRect(bounds.x, bounds.y, bounds.width, bounds.height);
  }

  /**
   * Row-major: cell 5 of a 4-column grid of 28-pixel cells with margin 2 is column 1, row 1, which
   * gives 30,30 with size 27x27. The size is one pixel less than the cell so the 3D frame stays
   * inside it.
   */
  public Rectangle getCellBounds(int i) {
    int col = i % columns;
    int row = i / columns;

    return new Rectangle((col * cellWidth) + this.margin, (row * cellHeight)
        + this.margin, cellWidth - 1, cellHeight - 1);
  }

  /**
   * The content box has the requested size and starts 4 pixels in. Unselected cells shift it one
   * more pixel down and right. For cell 5 above, selected gives 34,34 and unselected gives 35,35,
   * both 20x20.
   */
  public Rectangle getContentBounds(int i, boolean selected) {
    int col = i % columns;
    int row = i / columns;
    int offset = selected ? 0 : 1;
    return new Rectangle((col * cellWidth) + this.margin + 4 + offset,
        (row * cellHeight) + this.margin + 4 + offset, cellWidth
            - CELL_EXTRA, cellHeight - CELL_EXTRA);
  }

  /**
   * Measured from the grid origin, without the margin.
   */
  public Point getCellLocation(int i) {
    int col = i % columns;
    int row = i / columns;

    return new Point(col * cellWidth, row * cellHeight);
  }

  /**
   * Returns -1 outside the cells, and the outer edges count as outside. With the cells above, x 31
   * and y 31 give 29/28 + (29/28)*4 = 1 + 4 = 5.
   */
  protected int cellAt(int x, int y) {
    int location = -1;

    if ((x > margin) && (x < (margin + (cellWidth * columns))) && (y > margin)
        && (y < (margin + (cellHeight * rows)))) {
      location = ((x - margin) / cellWidth) + (((y - margin) / cellHeight) * columns);
    }

    return location;
  }

  public boolean mouseDown(Event event, int x, int y) {
    int location = cellAt(x, y);

    if ((location != -1) && (enabled[location]))
      select(location);

    return true;
  }

  /**
   * A cell past the end of the tooltip array leaves the field unchanged. A null or empty entry
   * clears it.
   */
  public boolean mouseMove(Event event, int x, int y) {
    if ((tooltipField != null) && (tooltips != null)) {
      int loc = cellAt(x, y);
      if (loc >= 0 && loc != hoverIndex && loc < tooltips.length) {
        hoverIndex = loc;
        if (tooltips[loc] != null && tooltips[loc].length() > 0) {
          tooltipField.setText(tooltips[loc]);
        }
        else {
          tooltipField.setText("");
        }
      }
      else if (loc == -1) {
        tooltipField.setText("");
        hoverIndex = loc;
      }
    }
    return true;
  }
}
