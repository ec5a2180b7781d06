package sydalia.maintenance;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Panel;

import sydalia.applet.ConfiguredApplet;
import sydalia.io.MessageBundle;
import sydalia.order.RecordTable;
import sydalia.widgets.ChoiceDialog;
import sydalia.widgets.ImageGrid;
import sydalia.widgets.InfoFrame;

/**
 * Frame for editing the products of a category. Leaving it saves the current product and posts
 * "clickedButtonCategory" to the applet.
 */
public class ProductEditorFrame
    extends InfoFrame {
  ConfiguredApplet context;
  ImageGrid newButtonBar, editButtonBar, backButtonBar;
  ProductEditPanel productPanel;

  ChoiceDialog confirmDialog;

  MessageBundle settings;

  // menus

  Menu fileMenu;
    MenuItem returnItem;
  Menu editMenu;

  Menu productMenu;
    MenuItem newProductItem, deleteProductItem, moveUpItem, moveDownItem;
	
  Menu helpMenu;
    MenuItem contentItem, categoryPanelItem, productPanelItem;
	
  public ProductEditorFrame(ConfiguredApplet context) {
      super("OtEditProductFrame window");

	this.context = context;
	settings = context.config;

	setLayout(new BorderLayout());

	// Insets are only valid once the peer exists, so addNotify comes before resize. The content
	// area is 580x445 plus the window borders.
	addNotify();
   	resize(insets().left + insets().right + 580,
             insets().top + insets().bottom + 445);

    // Menu bar
  	    MenuBar mb = new MenuBar();

  	    fileMenu = new Menu("File");
            fileMenu.add(returnItem = new MenuItem("Return to Category "));

			mb.add(fileMenu);

  	    editMenu = new Menu("Edit");
			mb.add(editMenu);

  	    productMenu = new Menu("Product");
			productMenu.add(newProductItem = new MenuItem("New Product"));
			productMenu.add(deleteProductItem = new MenuItem("Delete Product"));
			productMenu.addSeparator();
			productMenu.add(moveUpItem = new MenuItem("Move Product Up"));
			productMenu.add(moveDownItem = new MenuItem("Move Product Down"));
			mb.add(productMenu);

	    helpMenu = new Menu("Help");
			helpMenu.add(contentItem = new MenuItem("Content"));

			helpMenu.add(categoryPanelItem = new MenuItem("Category Panel"));
			helpMenu.add(productPanelItem = new MenuItem("Product Panel"));

			mb.add(helpMenu);

        setMenuBar(mb);		

  	// Button panels

	buildToolbar();
   }

	// ******************  toolbar  ******************************

  void buildToolbar() {
	// Initialize content panel

    if (productPanel == null)
		productPanel = new ProductEditPanel(context, this);

    // arrays of image names

    String[] newImages = {"/sydalia/images/new.gif"};
    String[] editImages = {"/sydalia/images/delete.gif",
                        "/sydalia/images/up.gif",
	                    "/sydalia/images/down.gif"};
    String[] backImages = {"/sydalia/images/back.gif"};

    Container buttons = new Panel();
    buttons.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 0));

    // Each tooltip array must match its image count: 1, 3 and 1. The tooltips use display, the
    // same component placed under the buttons.
    newButtonBar = new ImageGrid(this, context.loadImages(newImages), 1, newImages.length, 15, 15, 1, 1);
		String newTip[] = {settings.getString("V_CATALOG WIZARD", "30", "")};
	newButtonBar.setTooltips(display, newTip);
    buttons.add(newButtonBar);

    // The image order sets the index seen in handleEvent: 0 delete, 1 up, 2 down.
    editButtonBar = new ImageGrid(this, context.loadImages(editImages), 1, editImages.length, 15, 15, 1, 1);
		String editTips[] = {settings.getString("V_CATALOG WIZARD", "31", ""),
								settings.getString("V_CATALOG WIZARD", "32", ""),
									settings.getString("V_CATALOG WIZARD", "33", "")};
	editButtonBar.setTooltips(display, editTips);
    buttons.add(editButtonBar);

    backButtonBar = new ImageGrid(this, context.loadImages(backImages), 1, backImages.length, 15, 15, 1, 1);
		String backTip[] = {settings.getString("V_CATALOG WIZARD", "34", "")};
	backButtonBar.setTooltips(display, backTip);
    buttons.add(backButtonBar);

    Container topPanel = new Panel();
    topPanel.setLayout(new BorderLayout(0,5));
    topPanel.add("North", buttons);
    topPanel.add("South", display);

    add("North", topPanel);
    add("Center", productPanel);

  }

  public void showCategory(RecordTable category) {
	productPanel.setCategory(category);
  }

  public synchronized void show() {
  	move(50,50);
	super.show();
  }
  
  void confirmDelete() {
	String [] buttons = {"   Yes   ", "   No   "};
  	// A modal dialog; "Yes" comes back as index 0 and "No" as index 1.
  	confirmDialog = new ChoiceDialog(this, "Delete Check", true, "Are you sure you want to delete the selected item?", this, buttons);
  }
  
  public boolean handleEvent(Event event) {

  	if (event.id == Event.WINDOW_DESTROY) {
	
		// Closing the window saves the product and returns to the category view instead of
		// disposing the frame.
		productPanel.saveCurrentProduct();
		
		context.postEvent(new Event(this, Event.ACTION_EVENT, "clickedButtonCategory"));
		
		return true;
	}
	else if (event.id == Event.ACTION_EVENT) {
	
		// Any ChoiceDialog action is taken as the delete answer. A non-Integer arg leaves index at
		// 0, which is handled as Yes.
		if (event.target instanceof ChoiceDialog) {
			int index = 0;
			
            try {index = ((Integer)event.arg).intValue();} catch (Exception e2) {}
			
			 switch(index) {
			 	// Yes, delete
			 case 0:
				productPanel.deleteProduct();
			  	confirmDialog.close();
				break;
			 	// No
			 case 1:
				confirmDialog.close();
				break;
			 }	
			 
			return true;
		}
	
		if (event.target instanceof ImageGrid) {
			int index = 0;

			// A non-Integer arg leaves index at 0, which means delete on the edit bar.
			try {index = ((Integer)event.arg).intValue();} catch (Exception e) {}
				
	    	if (event.target == newButtonBar) {
				productPanel.addProduct();
				return true;
	    	}	
	    	else if (event.target == editButtonBar) {
				switch(index) {
					// delete
				 case 0:
				  	confirmDelete();
					break;
					// move up
				 case 1:
					productPanel.moveUp();
					break;
					// move down
				 case 2:
					productPanel.moveDown();
					break;
				}	
				return true;
	    	}	 
	    	else if (event.target == backButtonBar) {
				// This branch doesn't return true, so the event also reaches super.handleEvent.
				productPanel.saveCurrentProduct();
				
				context.postEvent(new Event(this, Event.ACTION_EVENT, "clickedButtonCategory"));
	      	}  
		}	
		
		if (event.target instanceof MenuItem) {
        	if (event.target == newProductItem) {
				productPanel.addProduct();
				return true;
			}	
        	else if (event.target == deleteProductItem) {
				confirmDelete();
				return true;
			}	
        	else if (event.target == returnItem) {
				productPanel.saveCurrentProduct();
	
				context.postEvent(new Event(this, Event.ACTION_EVENT, "clickedButtonCategory"));
				return true;
			}	
        	else if (event.target == moveUpItem) {
				productPanel.moveUp();
				return true;
			}	
        	else if (event.target == moveDownItem) {
           		productPanel.moveDown();
				return true;
			}	
        	else if (event.target == contentItem) {
				// All three help items open the same page in the "OtDisplayFrame" target.
				context.showDocumentInTarget(context.buildUrl(false, false, "help/webmall/vendor_wizard.html"), "OtDisplayFrame");
			    return true;
			}	
        	else if (event.target == categoryPanelItem) {
				context.showDocumentInTarget(context.buildUrl(false, false, "help/webmall/vendor_wizard.html"), "OtDisplayFrame");
			    return true;
			}	
        	else if (event.target == productPanelItem) {
				context.showDocumentInTarget(context.buildUrl(false, false, "help/webmall/vendor_wizard.html"), "OtDisplayFrame");
            	return true;
			}	
		}

    }
    return super.handleEvent(event);
  }
}
