package sydalia.order;

import java.awt.Color;

import sydalia.util.FormatUtils;

/**
 * Builds the applet's panels and order state on a separate thread. Only MODE_INIT does any work.
 */
public class LoaderThread extends Thread {
    // valid run (mode) values
    public final static int MODE_INIT = 0;
    ShopWizard applet;
    int mode;
    Object argument;

    public LoaderThread ( ShopWizard applet, int mode, Object argument ) {
        this.applet = applet;
        this.mode = mode;
        this.argument = argument;
    }

    public void run () {
        switch ( mode ) {
            case MODE_INIT:
                initialize ();
                break;
        }
    }

    /**
     * Order matters: vendor settings, then discounts, the category and product panels, rates, the
     * order, and finally the address and payment panels. Only a full run sets applet.loaded.
     */
    private synchronized void initialize () {
        boolean tabShown = false;
        String value = applet.config.getString ( "COLOR", "2", "" );
        Color backColor = FormatUtils.parseColor ( value, Color.white );
        String categoryFile, menuKey = null;
        /*
         * Load the vendor name as key #1 from the setup db
         */
        applet.vendor = new SettingsStore ();
        int errorCode;
        // On a nonzero code this shows an error page and stops, leaving applet.loaded false.
        if ( ( errorCode = applet.vendor.loadVendorDb ( applet ) ) != 0 ) {
            applet.showPage ( "ERROR: Couldn't load vendor information (" + errorCode + ")", true );
            return;
        }
        String thisVendor = (String) applet.vendor.getSetting ( "1", "" );
        // Line items are cleared only when a previous vendor is known and differs from this one.
        if ( Globals.vendorId != null && !( Globals.vendorId.equals ( thisVendor ) ) ) {	// Reset line items if vendor changed
            Globals.basket.clear ();
        }
        /*
         * Set the menu/panel configuration depending on the <mode> value
         */
        switch ( applet.mode ) {
            // Modes other than 0 and 1 leave menuKey null.
            case ShopWizard.MODE_BASKET:
                menuKey = "NJN";
                break;
            case ShopWizard.MODE_CATALOG:    // shopper style is database and multilevel menu
                menuKey = "JNN";	// yes, show products
                break;
            default:
                break;
        }
        /*
         * Make sure the settings have the needed index
         */
        if ( !applet.vendor.hasShopperStyle ( menuKey ) ) {
            // Stops with applet.loaded still false.
            applet.showStatus ( "Invalid Shopper Style (" + menuKey + ")" );
            return;
        }
        /*
         *  Read the discount table
         */
        DiscountTable discounts =
                new DiscountTable ( applet );
        /*
         * Database mode has multilevel category/product selection
         */
        if ( applet.mode == ShopWizard.MODE_CATALOG ) {
            // CategoryList adds the folder, the "c_" prefix and ".db" to this name.
            categoryFile = applet.getParameter ( "CategoryFile" );
            if ( categoryFile == null || categoryFile.length () == 0 ) {
                categoryFile = "file2";	// default categories db filename
            }
            ShopWizard.categories = new CategoryList
                    ( applet, categoryFile );
            applet.categoryPanel = new CategoryPanel
                    ( applet, ShopWizard.categories );
            applet.categoryPanel.setBackground ( backColor );
            setPanelVisible ( applet.categoryIndex, true );
            /*
             * In database shopper mode, if we don't have anything
             * in the line items list, jump to the category tab
             */
            if ( !tabShown && Globals.basket.size () == 0 ) {
                // With an empty basket the category tab is shown first. tabShown then stops
                // the later jump to the basket tab.
                applet.showTab ( applet.categoryIndex );
                tabShown = true;
                // Yields between steps to let other threads run while loading continues.
                Thread.yield ();
            }
            applet.productPanel = new ProductBagPanel
                    ( applet, discounts, ProductBagPanel.PRODUCT_KIND );
            applet.productPanel.setAutoPrice ( false );
            applet.productPanel.setBackground ( backColor );
            setPanelVisible ( applet.productIndex, true );
            Thread.yield ();
        }
        /*
         * GENERAL option 4 decides whether the LineItemList merges duplicate line items
         */
        value = applet.config.getString ( "GENERAL", "4", "1" );
        // Only a first character of '1' enables merging.
        Globals.basket.mergeDuplicates = ( value.charAt ( 0 ) == '1' );
        /*
         * Create the Basket Tab panel
         */
        applet.basketPanel = new ProductBagPanel
                ( applet, discounts, ProductBagPanel.BAG_KIND );
        if ( applet.mode == ShopWizard.MODE_CATALOG )
            applet.productPanel.setAutoPrice ( false );
        applet.basketPanel.setBackground ( backColor );
        setPanelVisible ( applet.basketIndex, true );
        /*
         * Jump to the Basket Tab unless another tab was already shown:
         */
        if ( !tabShown ) {
            applet.showTab ( applet.basketIndex );
            applet.tabBar.setSelected ( applet.currentIndex, false );
            tabShown = true;
        }
        Thread.yield ();
        /*
         * Set the default country of both addresses from the
         * ADDRESS LABEL option if they have none
         */
        value = applet.config.getString ( "ADDRESS LABEL", "16", "USA" );
        // Existing countries are kept; only a null or empty country takes the option value.
        if ( Globals.session.billing.country == null ||
                Globals.session.billing.country.length () == 0 ) {
            Globals.session.billing.country = value;
        }
        if ( Globals.session.shipping.country == null ||
                Globals.session.shipping.country.length () == 0 ) {
            Globals.session.shipping.country = value;
        }
        /*
         * Load the state tax rates
         */
        TaxTable taxes = new TaxTable ();
        taxes.loadFromUrl ( applet );
        Thread.yield ();
        /*
         * Load the shipping costs/rates
         */
        ShippingRates shipRates = new ShippingRates ();
        shipRates.loadFromSite ( applet );
        Thread.yield ();
        /*
         * Create this request's OrderTotals instance
         */
        String currency = (String) applet.vendor.getSetting ( "12", "usd" );
        // Needs the vendor, customer name, session, line items and totals already set. prepareQuote
        // runs only with a non-empty customer name.
        applet.order = new OrderTotals
                ( applet.getHost (),
                        applet.vendor.getPort (),
                        thisVendor, ( Globals.customerName ),
                        currency, Globals.session, Globals.basket, Globals.totals );
        if ( Globals.customerName != null && Globals.customerName.length () > 0 ) {
            applet.order.prepareQuote ();
        }
        applet.order.currency = currency;
        applet.order.submitPayload = menuKey;
        // Set tax and shipping rates tables...
        applet.order.setRateSources ( taxes, shipRates, discounts );
        Thread.yield ();
        /*
         * Create the combined Address Panel
         */
        applet.addressPanel = new AddressPanel ( Globals.session, applet );
        applet.addressPanel.setBackground ( backColor );
        setPanelVisible ( applet.addressIndex, true );
        Thread.yield ();
        /*
         * Create the Payment panel
         */
        applet.paymentPanel = new PaymentPanel ( applet, applet.order );
        // The payment panel takes applet.order, so it must be created after the order.
        applet.paymentPanel.setBackground ( backColor );
        setPanelVisible ( applet.paymentIndex, true );
        /*
         * This flag indicates that we've initialized everything
         */
        applet.loaded = true;
    }

    /**
     * Shows or hides the indicated tab in the tab bar and records its state.
     * @param tabIndex one of the category, product, basket, address or payment tab indexes.
     * @param visible If true, the tab is shown, otherwise it is hidden.
     */
    public void setPanelVisible ( int tabIndex, boolean visible ) {
        // Indexes matching no tab are ignored. The category tab is the only one that does not call
        // updateNavButtons.
        if ( tabIndex == applet.categoryIndex ) {
            if ( visible ) {
                applet.tabBar.enable ( applet.categoryIndex );
            } else {
                applet.tabBar.disable ( applet.categoryIndex );
            }
            applet.tabEnabled[ tabIndex ] = visible;
        }
        else if ( tabIndex == applet.productIndex ) {
            if ( visible ) {
                applet.tabBar.enable ( applet.productIndex );
            } else {
                applet.tabBar.disable ( applet.productIndex );
            }
            applet.tabEnabled[ tabIndex ] = visible;
            applet.updateNavButtons ();
        }
        else if ( tabIndex == applet.basketIndex ) {
            if ( visible ) {
                applet.tabBar.enable ( applet.basketIndex );
            } else {
                applet.tabBar.disable ( applet.basketIndex );
            }
            applet.tabEnabled[ tabIndex ] = visible;
            applet.updateNavButtons ();
        } else if ( tabIndex == applet.addressIndex ) {
            if ( visible ) {
                applet.tabBar.enable ( applet.addressIndex );
            } else {
                applet.tabBar.disable ( applet.addressIndex );
            }
            applet.tabEnabled[ tabIndex ] = visible;
            applet.updateNavButtons ();
        } else if ( tabIndex == applet.paymentIndex ) {
            if ( visible ) {
                applet.tabBar.enable ( applet.paymentIndex );
            } else {
                applet.tabBar.disable ( applet.paymentIndex );
            }
            applet.tabEnabled[ tabIndex ] = visible;
            applet.updateNavButtons ();
        }
    }

}
