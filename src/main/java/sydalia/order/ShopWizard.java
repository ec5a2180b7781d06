/*
 * Runs an AWT applet order wizard. initMode loads the configuration and builds a card panel, a
 * footer and a top bar with a tab bar, back and forward buttons and a status field; start then
 * launches a LoaderThread while loaded is false. User events arrive through action and mouseEnter,
 * which route tab clicks, navigation buttons and payment-panel commands to showTab. showTab swaps
 * the visible card, adds each panel to the card panel on first use, records currentIndex and
 * refreshes the navigation buttons. The basket, address and payment tabs fall back to a message
 * card when the shared basket is empty, and status text is requested by message codes that
 * renderPage resolves through the SYS MESSAGE section of the config.
 */
package sydalia.order;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;

import sydalia.applet.StatusCodes;
import sydalia.widgets.ImageButton;
import sydalia.widgets.TextGrid;

/**
 * Applet wizard for the order flow: category browsing, product browsing,
 * basket, address, and payment.  Pages are selected through a
 * {@link TextGrid} tab bar, and status text is shown in a single status field.
 */
public class ShopWizard extends sydalia.applet.ConfiguredApplet {

    /**
     * Selects the tab range and toolbar contents in buildTopBar: MODE_CATALOG starts the bar at
     * the first of five tabs, while MODE_BASKET starts at the third and may add a help button.
     */
    public static final int MODE_BASKET = 0;
    public static final int MODE_CATALOG = 1;

    // ----- shared wizard state -----------------------------------------------

    public int   mode = MODE_BASKET;

    /**
     * Tab positions compared against currentIndex in showTab and action; the same values index
     * panelAdded and tabEnabled.
     */
    protected int categoryIndex;
    protected int productIndex;
    protected int basketIndex;
    protected int addressIndex;
    protected int paymentIndex;

    static final int PAGE_FIRST  = 0;
    static final int PAGE_SECOND = 1;

    /**
     * panelAdded marks panels already added to cardPanel so each is added once; tabEnabled gates
     * the category-to-product jump, passing the category to the product panel, and forward-button
     * toggling. Both must be allocated before buildUi, which loops over panelAdded.length and
     * writes the same index into tabEnabled, so tabEnabled must be at least as long.
     */
    protected boolean[] panelAdded;
    protected boolean[] tabEnabled;

    protected SettingsStore vendor;
    /**
     * Static, so every ShopWizard instance loaded by the same class loader shares this list.
     */
    protected static CategoryList categories;
    protected OrderTotals order;

    // ----- widgets -----------------------------------------------------------

    CardLayout cardLayout;
    Panel cardPanel;
    protected Button       helpButton;
    protected TextGrid     tabBar;
    protected CategoryPanel categoryPanel;
    protected ProductBagPanel productPanel;
    protected ProductBagPanel basketPanel;
    protected AddressPanel addressPanel;
    protected PaymentPanel  paymentPanel;

    Panel messagePanel;
    TextArea messageArea;

    protected Titled currentPanel;
    /**
     * -1 means no tab has been shown yet, so the first showTab call does not commit the address
     * form unless addressIndex is also -1.
     */
    protected int    currentIndex = -1;
    /**
     * Holds a message code, not resolved text; mouseEnter shows it again when the pointer enters a
     * control without its own hint.
     */
    protected String lastMessage;

    TextField statusField;
    Color     statusBackground;
    Color     statusForeground;

    Label  footerLabel;
    String copyrightText;

    ImageButton lockImage;
    /**
     * Slot 0 is the forward button and slot 1 the back button, as action steps currentIndex up for
     * slot 0 and down for slot 1; navCreated lets updateNavButtons skip slots not yet built.
     */
    Button[]    navButtons = new Button[2];
    boolean[]   navCreated = { false, false };

    /**
     * start launches the loader only while this is false; buildUi resets it to false.
     */
    protected boolean loaded = false;
    RecordTable selectedCategory;

    // ----- lifecycle ---------------------------------------------------------

    /** Initialises the wizard in the requested mode. */
    public void initMode(int requestedMode) {
        super.init();
        // mode must be set before buildUi, because buildTopBar reads it to pick the tab range and
        // whether a help button exists.
        mode = requestedMode;
        buildUi();
    }

    void buildUi() {
        setLayout(new BorderLayout(4, 4));

        // On a config load failure only the error label is added and the method returns, so
        // statusField, tabBar, the two navButtons and the footer stay null for the rest of the
        // applet's life.
        if (loadConfig(6, 10, "folder9/config.db", false) != StatusCodes.OK) {
            add("North", new Label("ERROR: reading folder9/config.db"));
            return;
        }

        // Every panel starts unadded and every tab disabled, so the first showTab of each panel
        // adds it to the card layout.
        for (int i = 0; i < panelAdded.length; i++) {
            panelAdded[i] = tabEnabled[i] = false;
        }
        // A fresh two-slot array that buildTopBar fills with the back button in slot 1 and the
        // forward button in slot 0.
        navButtons = new Button[2];

        loaded = false;

        // COLOR entries 1 and 2 give the applet and card backgrounds, with white passed to
        // parseColor as the fallback.
        Color appBg = sydalia.util.FormatUtils.parseColor(
                config.getString("COLOR", "1", ""), Color.white);
        setBackground(appBg);
        Color cardBg = sydalia.util.FormatUtils.parseColor(
                config.getString("COLOR", "2", ""), Color.white);

        cardPanel = new Panel();
        cardLayout = new CardLayout();
        cardPanel.setLayout(cardLayout);
        add("Center", cardPanel);

        String loadMsg = getParameter("LoadingMessage");
        String msgShown;
        // Each '|' in the LoadingMessage parameter becomes a line break, so "Please|wait" is shown
        // on two lines.
        if (loadMsg != null && loadMsg.length() > 0)
            msgShown = loadMsg.replace('|', '\n');
        else
            msgShown = "Loading...";

        messagePanel = new Panel();
        messagePanel.setLayout(new BorderLayout());
        messageArea = new TextArea(msgShown);
        messageArea.setEditable(false);
        messageArea.setFont(new Font("TimesRoman", Font.BOLD, 20));
        messageArea.setBackground(Color.white);
        messageArea.setForeground(Color.red);
        messagePanel.add("Center", messageArea);
        // The message card is shown first, so the loading text stays visible until a tab is
        // chosen; hasItems reuses this card for the empty-basket message.
        cardPanel.add("Message", messagePanel);
        cardLayout.show(cardPanel, "Message");

        // ----- footer: lock image on the left, copyright label in the centre -----

        Panel footerBar = new Panel();
        footerBar.setLayout(new BorderLayout());

        Image lock = loadImage("/sydalia/secure.jpg");
        lockImage = new ImageButton(lock, 34, 12);
        // Disabled and borderless, so the lock image only decorates the footer.
        lockImage.setDisabled(true);
        lockImage.setBorderless(true);
        footerBar.add("West", lockImage);

        copyrightText = getParameter("Copyright");
        if (copyrightText == null || copyrightText.length() == 0)
            copyrightText = "iShopping Wizard - Copyright 1996 - 1998 Example Corp.";
        // A parameter of exactly "null" blanks the text, while a missing or empty one takes the
        // built-in default; the version suffix is appended in both cases.
        if (copyrightText.equals("null")) copyrightText = "";

        copyrightText = copyrightText + " - Version " + sydalia.util.FormatUtils.formatAmount(3.38);

        footerLabel = new Label(copyrightText);
        footerLabel.setAlignment(Label.CENTER);
        footerBar.add("Center", footerLabel);

        add("South", footerBar);

        cardPanel.setBackground(cardBg);
        messagePanel.setBackground(cardBg);

        // Built last because it reads config, which has loaded by this point.
        add("North", buildTopBar());
    }

    public void start() {
        show();
        // Each start call while loaded is false launches a LoaderThread in MODE_INIT; the thread
        // gets this applet as its owner.
        if (!loaded)
            new LoaderThread(this, LoaderThread.MODE_INIT, null).start();
    }

    // ----- status field ------------------------------------------------------

    /** Pushes the message for {@code code} to the status field, optionally remembering the code. */
    public void renderPage(String code, boolean remember, Color bg, Color fg) {
        // Null colours restore the configured statusBackground and statusForeground, which
        // buildTopBar sets; before the top bar exists only the text is routed.
        if (statusField != null) {
            statusField.setBackground(bg != null ? bg : statusBackground);
            statusField.setForeground(fg != null ? fg : statusForeground);
        }
        // The code is its own default, so an unknown code such as "42" is shown as "42"; without a
        // config the raw code is shown.
        String shown = (config != null)
                ? config.getString("SYS MESSAGE", code, code)
                : code;
        // Falls back from the status field to the message area, which exists before the top bar is
        // built, and then to standard output.
        if (statusField != null)
            statusField.setText(shown);
        else if (messageArea != null)
            messageArea.setText(shown);
        else
            System.out.println(shown);
        if (remember) lastMessage = code;
    }

    public Insets insets() { return new Insets(2, 2, 2, 2); }

    /** Mouse-over hint dispatcher: surface control descriptions. */
    public boolean mouseEnter(Event evt, int x, int y) {
        // Hint codes are 15 for back, 16 for forward and 14 for help; any other control shows the
        // remembered lastMessage again without changing it.
        if (evt.target == navButtons[1])
            showPage("15", false);
        else if (evt.target == navButtons[0])
            showPage("16", false);
        else if (helpButton != null && evt.target == helpButton)
            showPage("14", false);
        else
            showPage(lastMessage, false);
        return super.mouseEnter(evt, x, y);
    }

    public boolean action(Event evt, Object arg) {
        // The payment panel sends string arguments, handled here as "Submit" and "EmptyBasket";
        // any other argument falls through to the superclass.
        if (evt.target == paymentPanel) {
            if (((String) arg).equals("Submit")) {
                showPage("3", true);
                // An order with no items returns to the basket tab; setSelected moves the bar's
                // highlight to the tab that showTab just made current.
                if (order.items.size() == 0) {
                    showTab(basketIndex);
                    tabBar.setSelected(currentIndex, false);
                }
                else {
                    String message;
                    // A message from the address panel's check is shown and sends the user back
                    // to that tab; payment is checked only once the address passes.
                    if ((message = addressPanel.checkForm()) != null) {
                        showTab(addressIndex);
                        tabBar.setSelected(currentIndex, false);
                        showPage(message, true);
                    }
                    else if ((message = paymentPanel.checkForm()) != null) {
                        showPage(message, true);
                        paymentPanel.resetPayButton();
                    }
                    else {
                        // Both checks passed: code 4 is shown, then whatever resolveTarget(null)
                        // returns is shown and remembered as the next status.
                        showPage("4", true);
                        showPage(paymentPanel.resolveTarget(null), true);
                    }
                }
                return true;
            }
            if (((String) arg).equals("EmptyBasket")) {
                // Clears the shared basket and the order message and redraws the totals; the
                // visible tab stays the same.
                Globals.basket.clear();
                paymentPanel.refreshTotals();
                order.message = "";
                return true;
            }
        }
        else if (evt.target == tabBar) {
            // The tab bar passes the clicked tab index as an Integer, which is unboxed here.
            showTab((Integer) arg);
            return true;
        }
        else if (evt.target == navButtons[0]) {
            // Forward steps one tab up from currentIndex; updateNavButtons keeps this button
            // disabled on the payment tab once that tab is enabled.
            showTab(currentIndex + 1);
            tabBar.setSelected(currentIndex, false);
            return true;
        }
        else if (evt.target == navButtons[1]) {
            showTab(currentIndex - 1);
            tabBar.setSelected(currentIndex, false);
            return true;
        }
        else if (evt.target == categoryPanel) {
            // Choosing a category jumps to the product tab only after that tab has been enabled;
            // otherwise the event is consumed with no switch.
            if (tabEnabled[productIndex]) {
                showTab(productIndex);
                tabBar.setSelected(currentIndex, false);
            }
            return true;
        }
        return super.action(evt, arg);
    }

    // ----- page switcher -----------------------------------------------------

    /** Activates the panel associated with {@code tabIndex}. */
    public synchronized void showTab(int tabIndex) {
        showPage("2", true);

        // Leaving the address tab for a different one calls commitForm first; reselecting the
        // address tab does not.
        if (currentIndex != tabIndex && currentIndex == addressIndex)
            addressPanel.commitForm();

        footerLabel.setText(copyrightText);
        // The card panel is hidden during the swap and shown again at the end; the product branch
        // shows it early, before reading the selected category.
        cardPanel.hide();

        if (tabIndex == categoryIndex) {
            currentPanel = categoryPanel;
            if (!panelAdded[tabIndex]) {
                cardPanel.add("Category", categoryPanel);
                panelAdded[tabIndex] = true;
                // ensureSelectedVisible runs only when the category panel is first added.
                categoryPanel.ensureSelectedVisible();
            }
            cardLayout.show(cardPanel, "Category");
            currentIndex = tabIndex;
            updateNavButtons();
            showPage("6", true);
        }
        else if (tabIndex == productIndex) {
            currentPanel = productPanel;
            if (!panelAdded[tabIndex]) {
                cardPanel.add("Product", productPanel);
                panelAdded[tabIndex] = true;
            }
            cardLayout.show(cardPanel, "Product");
            cardPanel.show();

            // The selected category is read on every visit, but the product panel receives it only
            // once the basket tab is enabled.
            selectedCategory = categoryPanel.getSelectedCategory();
            if (tabEnabled[basketIndex])
                productPanel.setCurrentOrder(selectedCategory);

            currentIndex = tabIndex;
            updateNavButtons();
            showPage("8", true);
        }
        else if (tabIndex == basketIndex) {
            currentPanel = basketPanel;
            // With an empty basket hasItems shows the message card instead, yet currentIndex still
            // moves to the requested tab, so the navigation buttons follow it.
            if (hasItems()) {
                if (!panelAdded[tabIndex]) {
                    cardPanel.add("Basket", basketPanel);
                    panelAdded[tabIndex] = true;
                }
                cardLayout.show(cardPanel, "Basket");
                basketPanel.loadItems(Globals.basket);
                showPage("9", true);
            }
            currentIndex = tabIndex;
            updateNavButtons();
        }
        else if (tabIndex == addressIndex) {
            currentPanel = addressPanel;
            if (hasItems()) {
                if (!panelAdded[tabIndex]) {
                    cardPanel.add("Address", addressPanel);
                    panelAdded[tabIndex] = true;
                }
                cardLayout.show(cardPanel, "Address");
                addressPanel.highlightError();
                showPage("10", true);
            }
            currentIndex = tabIndex;
            updateNavButtons();
        }
        else if (tabIndex == paymentIndex) {
            currentPanel = paymentPanel;
            if (hasItems()) {
                if (!panelAdded[tabIndex]) {
                    cardPanel.add("Payment", paymentPanel);
                    panelAdded[tabIndex] = true;
                }
                // Totals are refreshed before the card is shown, so the payment page reflects the
                // current basket.
                paymentPanel.refreshTotals();
                cardLayout.show(cardPanel, "Payment");
                paymentPanel.focusSecondField();
                showPage("11", true);
            }
            currentIndex = tabIndex;
            updateNavButtons();
            footerLabel.setText(config.getString("SYS MESSAGE", "5", "5"));
        }
        cardPanel.show();
    }

    private boolean hasItems() {
        // Shows message 1000 in the message card and passes an empty code to showPage, which is
        // also remembered; callers then skip adding and showing their panel.
        if (Globals.basket.size() == 0) {
            messageArea.setText(config.getString("SYS MESSAGE", "1000", "1000"));
            cardLayout.show(cardPanel, "Message");
            showPage("", true);
            return false;
        }
        return true;
    }

    public synchronized void updateNavButtons() {
        // navCreated is set once the buttons exist. Back is disabled on tab 0, and forward is
        // toggled only after the payment tab is enabled, so until then it stays disabled as
        // created.
        if (currentIndex == 0 && navCreated[1])
            navButtons[1].disable();
        else if (navCreated[1])
            navButtons[1].enable();

        // Example: with the payment tab enabled, reaching paymentIndex disables forward and any
        // other index enables it; before that, forward is left as it is.
        if (currentIndex == paymentIndex && tabEnabled[paymentIndex])
            navButtons[0].disable();
        else if (tabEnabled[paymentIndex])
            navButtons[0].enable();
    }

    // ----- layout construction ----------------------------------------------

    Panel buildTopBar() {
        Panel top = new Panel();
        top.setLayout(new BorderLayout(2, 2));

        Panel toolbar = new Panel();
        toolbar.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 2));

        // Created before the tab bar, which binds its tab hints to it.
        statusField = new TextField(config.getString("SYS MESSAGE", "1", "1"), 60);

        // The catalog shop starts the bar at the first tab (five tabs); the basket shop starts at
        // index 2, giving three tabs.
        if (mode == MODE_CATALOG)
            tabBar = createTabBar(PAGE_FIRST);
        else
            tabBar = createTabBar(2);
        toolbar.add(tabBar);

        // LABEL entries 1 and 2 give the back and forward captions; both buttons start disabled
        // until updateNavButtons runs.
        navButtons[1] = new Button(config.getString("LABEL", "1", ""));
        navButtons[1].disable();
        toolbar.add(navButtons[1]);
        navCreated[1] = true;

        navButtons[0] = new Button(config.getString("LABEL", "2", ""));
        navButtons[0].disable();
        toolbar.add(navButtons[0]);
        navCreated[0] = true;

        // The help button exists only in the basket shop with a non-empty label, otherwise it is
        // null, which mouseEnter checks.
        if (mode == MODE_BASKET) {
            String buttonText = config.getString("LABEL", "4", "");
            if (buttonText != null && buttonText.length() > 0) {
                helpButton = new Button(buttonText);
                toolbar.add(helpButton);
            }
            else {
                helpButton = null;
            }
        }

        top.add("North", toolbar);

        statusField.setEditable(false);

        statusBackground = sydalia.util.FormatUtils.parseColor(
                config.getString("COLOR", "3", ""), Color.yellow);
        // Saved so that renderPage can restore the configured colours when it is called with null
        // ones; the fallbacks are yellow and black.
        statusField.setBackground(statusBackground);

        statusForeground = sydalia.util.FormatUtils.parseColor(
                config.getString("COLOR", "4", ""), Color.black);
        statusField.setForeground(statusForeground);

        statusField.setFont(new Font("TimesRoman", Font.PLAIN, 12));

        top.add("South", statusField);
        return top;
    }

    /** Builds the tab bar TextGrid for the tabs starting at {@code first}. */
    public TextGrid createTabBar(int first) {
        // keys and imageKeys are parallel, so first must be 0 to 4. A non-empty image entry for the
        // first tab switches the whole bar to image mode.
        String[] keys  = { "1", "2", "3", "4", "5" };
        String[] imageKeys = { "11", "12", "13", "14", "15" };
        String firstImage = config.getString("CONTROL TAB", imageKeys[first], "");
        boolean imgMode = (firstImage != null) && firstImage.length() != 0;

        // Example: first 2 gives three labels, for tabs "3", "4" and "5", or for "13" to "15" in
        // image mode.
        String[] lbls = new String[keys.length - first];
        int j = 0;
        int i = first;
        while (i < keys.length) {
            if (imgMode)
                lbls[j] = config.getString("CONTROL TAB", imageKeys[i], "");
            else
                lbls[j] = config.getString("CONTROL TAB", keys[i], "").replace('|', '\n');
            ++i;
            ++j;
        }

        TextGrid tg;
        if (imgMode) {
            Image[] imgs = loadImages(lbls);
            tg = new TextGrid(this, imgs, 1, imgs.length, 72, 30);
        }
        else {
            String family = config.getString("CONTROL TAB", "21", "TimesRoman");
            String sz = config.getString("CONTROL TAB", "22", "12");
            int fontSize;
            try {
                // CONTROL TAB 22 holds the font size; a value that does not parse as an integer
                // falls back to 12.
                fontSize = (new Integer(sz)).intValue();
            }
            catch (Exception e) {
                fontSize = 12;
            }
            Font f = new Font(family, Font.BOLD, fontSize);
            FontMetrics fm = getFontMetrics(f);

            tg = new TextGrid(this, lbls, 1, lbls.length, f, fm,
                    sydalia.util.FormatUtils.parseColor(
                        config.getString("COLOR", "8", ""), Color.blue),
                    sydalia.util.FormatUtils.parseColor(
                        config.getString("COLOR", "7", ""), Color.red));
        }

        // Every tab starts disabled.
        for (i = 0; i < lbls.length; i++)
            tg.disable(i);

        String[] tips = {
            config.getString("SYS MESSAGE", "25", ""),
            config.getString("SYS MESSAGE", "26", ""),
            config.getString("SYS MESSAGE", "27", ""),
            config.getString("SYS MESSAGE", "28", ""),
            config.getString("SYS MESSAGE", "29", "")
        };
        // The hints are keyed like the labels, so the bar's first cell takes the hint of tab first.
        String[] shownTips = new String[lbls.length];
        System.arraycopy(tips, first, shownTips, 0, lbls.length);
        tg.setTooltips(statusField, shownTips);
        return tg;
    }
}
