/*
 * Draws one of five e-book reader screens on a single canvas, chosen by the type given at
 * construction: a main menu (1), a bookmark list (2), a loading screen (3), a paged index (4) and
 * a page of text (5). set_type builds the buttons and commands for the chosen screen. The paint,
 * pointer, key and command callbacks each switch on type and forward to that screen's prefixed
 * methods (CC, BC, BD, IC, PC). The drawing helpers use the Graphics that spaint stores in _g, so
 * spaint has to run before them. Book text is drawn glyph by glyph from a font strip image held by
 * the midlet, which the loading screen loads, and navigation goes back to the midlet through calls
 * such as readPage, ldCmdCvs and ldLstCmdCvs.
 */
package e;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Acts as its own CommandListener, so the commands added in SaddCmd come back to commandAction.
 */
public class Allcs extends Canvas implements CommandListener {

    //Keys
    private int _fKey;
    /**
     * Key codes for the LEFT, RIGHT, UP and DOWN game actions, resolved once in the constructor
     * and compared directly with the raw key code in keyPressed.
     */
    private int _lKey;
    private int _rKey;
    private int _uKey;
    private int _dKey;

    //Size
    private Font _dFont;
    /**
     * Canvas size read once in the constructor; the layouts use these cached values, though some
     * paths also call getWidth and getHeight again.
     */
    private int _w, _h;
    /**
     * Title bar height is one font line plus one pixel; getTopY starts lists one pixel further
     * down, and Button.setTextHeight receives this same value.
     */
    private int _titleH;
    private int _lineH;

    /**
     * Background colour used to clear every screen and to erase index highlights.
     */
    private int dBG = 0xffffff;
    private Title _title = null;
    /**
     * Buttons of the current screen in insertion order; drawButtons paints them and
     * getClickedButton hit-tests them in that order.
     */
    private Vector buttonV;
    /**
     * Graphics of the paint in progress, stored by spaint for the drawing helpers; the index
     * screen's pointer handlers also draw through it between paints.
     */
    private Graphics _g;

    /**
     * These images load as the fields are initialised, before the constructor body runs, so
     * set_type can hand them to buttons; a missing resource becomes a blank 60 by 44 image.
     */
    private Image IMG_BACK = ldImg("/back.png");
    private Image IMG_READ = ldImg("/read.png");
    private Image IMG_INDEX = ldImg("/index.png");
    private Image IMG_BOOKMARK = ldImg("/bkmk.png");
    private Image IMG_HELP = ldImg("/dj_en.png");
    private Image IMG_JUMP = ldImg("/jump.png");

    /**
     * Selects the screen: 1 main menu, 2 bookmarks, 3 loading, 4 index, 5 page text.
     */
    private int type = 0;

    private ebk _midlet;

    /**
     * Set by a press and consumed by the next release on the screens that use it, so a release
     * with no press on this canvas does nothing.
     */
    private boolean haspressed = false;

    /**
     * Form for jumping or editing bookmarks; the main menu reuses one instance, while the bookmark
     * screen makes a new one each time.
     */
    private AForm af;

    public Allcs(final ebk midlet, int type) {

        // getKeyCode gives one code per game action, and only that code is compared later, so
        // other keys mapped to the same action do not match.
        _fKey = getKeyCode(FIRE);
        _lKey = getKeyCode(LEFT);
        _rKey = getKeyCode(RIGHT);
        _uKey = getKeyCode(UP);
        _dKey = getKeyCode(DOWN);

        _dFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);

        _w = getWidth();
        _h = getHeight();
        // Line height follows the small bold monospace font; the fixed 18 pixel rows of the index
        // and page screens do not depend on it.
        _lineH = _dFont.getHeight();
        _titleH = _lineH + 1;
        // setTextHeight is called on the Button class, not on an instance, so every button sizes
        // its text to this canvas's title height.
        Button.setTextHeight(_titleH);

        _midlet = midlet;

        // Runs after the sizes above are set, because the button layouts are computed from them.
        set_type(type);
    }

    /**
     * Starts a fresh button list and, for every type except the page screen, attaches commands
     * with this canvas as listener; it then lays out buttons for types 1 and 2 and pages the index
     * for type 4, while type 3 gets only its command.
     */
    private void set_type(int type) {
        this.type = type;
        buttonV = new Vector();
        // The page screen has no commands or buttons and is driven by taps and keys alone.
        if (type == 5) {
            return;
        }
        SaddCmd(type);
        setCommandListener(this);
        switch (type) {
            case 1: {
                if (CCBkMkBt == null) {
                    CCBkMkBt = new Button(IMG_BOOKMARK, "Bookmark");
                }
                if (CCjmpBt == null) {
                    CCjmpBt = new Button(IMG_JUMP, "Jump");
                }
                if (CCrdBt == null) {
                    CCrdBt = new Button(IMG_READ, "Read");
                }

                if (CCindxBt == null) {
                    CCindxBt = new Button(IMG_INDEX, "Index");
                }
                if (CCbkBt == null) {
                    CCbkBt = new Button(IMG_BACK, "Return");
                }
                // Two 60 pixel columns with 10 pixels between them, centred: a 240 pixel wide
                // canvas puts them at x 55 and 125.
                int col1left = (getWidth() / 2) - 60 - 5;
                int col2left = (getWidth() / 2) + 5;
                int row1top = _titleH + 5;
                // The second row starts below a 44 pixel image, a text line and a 10 pixel gap;
                // with a 14 pixel font, row1top is 20 and row2top is 88.
                int row2top = row1top + 44 + getLnHt() + 10;
                addButton(CCrdBt, col1left, row1top);
                addButton(CCindxBt, col2left, row1top);
                // Return sits on the same spot as Read; CCpaint makes exactly one of the two
                // visible, and hidden buttons are neither drawn nor hit.
                addButton(CCbkBt, col1left, row1top);
                addButton(CCBkMkBt, col1left, row2top);
                addButton(CCjmpBt, col2left, row2top);
                break;
            }
            case 2: {
                // Holds the book's own bookmark vector rather than a copy, so changes made to it
                // elsewhere show on the next paint.
                BC_BMVec = _midlet.getCurBook().bookMarks;
                if (BCrdBt == null) {
                    // Three equal text buttons, each a third of the width less 10 pixels, placed 5
                    // pixels into their third.
                    BCrdBt = new Button("Enter", _w / 3 - 10);
                }
                if (BCedBt == null) {
                    BCedBt = new Button("Edit", _w / 3 - 10);
                    BCedBt.setEnabled(false);
                }
                if (BCbkBt == null) {
                    BCbkBt = new Button("Return", _w / 3 - 10);
                    BCrdBt.setEnabled(false);
                }
                int margin = 5;
                int col1left = margin;
                int col2left = _w / 3 + margin;
                int col3left = _w / 3 * 2 + margin;
                // A text button is the text height plus 6 pixels of gaps and borders, and its edges
                // are inclusive, so this puts the row's bottom on the canvas's last pixel row.
                int row1top = _h - 1 - (_titleH + 6);
                addButton(BCbkBt, col1left, row1top);
                addButton(BCedBt, col2left, row1top);
                addButton(BCrdBt, col3left, row1top);
                break;
            }
            case 4: {
                // IC_IndxVec is created with the object and buildIndexV only appends to it, so
                // this paging happens once per canvas.
                buildIndexV();
                break;
            }
        }
    }

    /**
     * On any failure this returns a blank mutable 60 by 44 image, so callers get an image either
     * way.
     */
    private Image ldImg(String name) {
        try {
            return Image.createImage(name);
        } catch (Exception e) {
        }
        return Image.createImage(60, 44);

    }

    /**
     * Adds the one command each screen offers, creating it on first use: Exit for the menu, Enter
     * for loading and Return for the index; other types get none.
     */
    private void SaddCmd(int type) {

        switch (type) {

            case 1: {
                if (CCExit_Cmd == null) {
                    CCExit_Cmd = new Command("Exit", Command.EXIT, 1);
                }
                addCommand(CCExit_Cmd);
                break;
            }


            case 3: {
                if (BDEnter_Cmd == null) {
                    BDEnter_Cmd = new Command("Enter", Command.OK, 1);
                }
                addCommand(BDEnter_Cmd);

                break;
            }
            case 4: {
                if (ICRe_Cmd == null) {
                    ICRe_Cmd = new Command("Return", Command.OK, 1);
                }
                addCommand(ICRe_Cmd);
                break;
            }


        }
    }

    /**
     * Acts on the command type only, so any EXIT on the menu quits and any OK on the loading or
     * index screen returns to the command canvas.
     */
    public void commandAction(Command c, Displayable d) {


        switch (type) {

            case 1: { //Main
                if (c.getCommandType() == Command.EXIT) {//Exit

                    ebk.quitApp();
                }
                break;
            }

            case 3: { //Load
                // Enter is ignored until the midlet holds a current book.
                if (c.getCommandType() == Command.OK && _midlet.getCurBook() != null) {//Enter

                    try {
                        _midlet.ldCmdCvs();
                    } catch (Exception e) {
                        // The exception message is kept for BDpaint, which shows BD_msg below the
                        // cover when no book is present.
                        BD_msg = e.getMessage();
                        BD_pcnt = 100;
                    }

                }
            }
            break;

            case 4: { //Index
                if (c.getCommandType() == Command.OK) {//Return
                    try {
                        // Errors while returning are dropped, leaving the index on screen.
                        _midlet.ldCmdCvs();
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Each screen clears and redraws itself in full; type 3 is the loading screen.
     */
    protected void paint(Graphics g) {
        switch (type) {
            case 1:
                CCpaint(g);
                break;
            case 2:
                BCpaint(g);
                break;
            case 3:
                BDpaint(g);
                break;
            case 4:
                ICpaint(g);
                break;
            case 5: //PC
                PCpaint(g);
                break;
        }

    }

    /**
     * Common start of a paint: keeps g in _g for the helpers, sets the font and black, then draws
     * the title and the visible buttons in that order.
     */
    private void spaint(Graphics g) {
        _g = g;
        _g.setFont(_dFont);
        _g.setColor(0x000000);
        drawTitleLine();
        drawButtons();
    }

    private void drawTitleLine() {
        if (_title != null) {
            _title.drawIt(_g);
        }
    }

    /**
     * Lists start one pixel below the title bar, or at the very top when no title has been set.
     */
    private int getTopY() {
        if (_title == null) {
            return 0;
        } else {
            return _titleH + 1;
        }
    }

    private int getLnHt() {
        return _dFont.getHeight();
    }

    /**
     * Draws a length-prefixed byte string from the midlet's font image: str[0] is the count, and
     * each later byte selects a glyph 8 pixels wide and 16 tall from a vertical strip; nothing is
     * drawn when the count is zero or negative.
     */
    private void drawStrNew(byte[] str, int x, int y, int style) {
        int width = 8;
        int height = 16;
        int length = str[0];

        Image bsi;
        Graphics gs;
        if (length > 0) {
            // Glyphs are assembled in an off-screen image the width of the string and then drawn
            // in one call, so the anchor in style places the whole string.
            bsi = Image.createImage(length * width, height);
            gs = bsi.getGraphics();
            System.out.println(_midlet.fontImg);
            for (int i = 0; i < length; i++) {
                // Space bytes are skipped and leave their cell as created.
                if (str[i + 1] != ' ') {
                    int m;
                    // Both branches give the unsigned byte value minus one: byte 1 selects glyph
                    // row 0, byte 65 row 64, and byte -1, which is 255 unsigned, row 254.
                    if (str[i + 1] < 0) {
                        m = 255 + str[i + 1];
                    } else {
                        m = str[i + 1] - 1;
                    }
                    // The clip starts at this cell's left edge, so this glyph cannot overwrite
                    // cells already drawn to its left.
                    gs.setClip(i * width, 0, i * width + width, height);
                    // Shifting the strip up by m glyph heights brings glyph m into the 16 pixel
                    // band; for m of 64 the strip is drawn at y -1024.
                    gs.drawImage(_midlet.fontImg, i * width, -m * height, Graphics.TOP | Graphics.LEFT);
                }
            }
            _g.drawImage(bsi, x, y, style);
        }
    }

    private void drawStrC(String str, int y) {
        _g.drawString(str, _w / 2, y, Graphics.TOP | Graphics.HCENTER);
    }


    private void addTitle(Title t) {
        _title = t;
    }

    /**
     * Sets the button's position before listing it; the one-argument overload keeps the button's
     * own position.
     */
    private void addButton(Button b, int x, int y) {
        b.setPosition(x, y);
        buttonV.addElement(b);
    }

    private void addButton(Button b) {
        buttonV.addElement(b);
    }

    private void drawButtons() {
        int n = buttonV.size();
        Button b;
        for (int i = 0; i < n; i++) {
            b = (Button) buttonV.elementAt(i);
            if (b.isVisible()) {
                b.drawIt(_g);
            }
        }
    }

    /**
     * Returns the first visible button containing the point, in insertion order, or null when no
     * button does.
     */
    protected Button getClickedButton(int x, int y) {
        Button b;
        int n = buttonV.size();
        for (int i = 0; i < n; i++) {
            b = (Button) buttonV.elementAt(i);
            if (b.isVisible() && b.isClicked(x, y)) {
                return b;
            }
        }
        return null;
    }

    private void show() {
        Display.getDisplay(_midlet).setCurrent(this);
    }

    private int getAvailableHeight() {
        return getHeight() - _dFont.getHeight();
    }

    /**
     * Any exception thrown by a screen's press handler is dropped here, and state the handler
     * changed before failing stays changed.
     */
    protected void pointerPressed(int x, int y) {
        try {
            switch (type) {
                case 1:
                    CCptrPrsd(x, y);
                    break;
                case 2:
                    BCptrPrsd(x, y);
                    break;
                case 4:
                    ICptrPrsd(x, y);
                    break;
                case 5:
                    PCptrPrsd(x, y);
                    break;
            }
        } catch (Exception e) {
        }

    }

    protected void pointerReleased(int x, int y) {
        switch (type) {
            case 1:
                CCptrRlsd(x, y);
                break;
            case 2:
                BCptrRlsd(x, y);
                break;
            case 4:
                ICptrRlsd(x, y);
                break;
            case 5:
                PCptrRlsd(x, y);
                break;
        }
    }

    /**
     * Only the index screen follows drags, to move its highlight.
     */
    protected void pointerDragged(int x, int y) {
        switch (type) {
            case 4:
                ICptrDragged(x, y);
                break;
        }
    }

    /**
     * The index and page screens handle keys themselves; on the other screens only fire acts,
     * returning to the last command canvas.
     */
    protected void keyPressed(int key) {
        switch (type) {
            case 4:
                ICkeyPrsd(key);
                break;
            case 5:
                PCkey(key);
                break;
            default:
                if (key == _fKey) {
                    _midlet.ldLstCmdCvs();
                }

        }
    }


    /*******************

     CC

     *******************/

    private void CCpaint(Graphics g) {
        // Visibility is decided at each paint from isFirstTime: Read shows while isFirstTime is
        // true, and Return takes the same spot otherwise.
        g.setColor(dBG); //background color
        g.fillRect(0, 0, getWidth(), getHeight());
        if (_midlet.isFirstTime()) {
            CCrdBt.setVisible(true);
            CCbkBt.setVisible(false);
        } else {
            CCrdBt.setVisible(false);
            CCbkBt.setVisible(true);
        }
        // A new empty title is made on each paint; it only supplies the bar that spaint draws.
        addTitle(new Title("", "", _w, _titleH));
        spaint(g);
        drawDsc(g);
    }

    private Command CCExit_Cmd;    //exit

    private Button CCrdBt;    //read

    private Button CCindxBt;      //index

    private Button CCbkBt;    //back

    private void drawDsc(Graphics g) {
        System.out.println("DrawDsc");
        System.out.println(IMG_HELP);
        System.out.println(getWidth() / 2);
        System.out.println(getHeight());

        // The help image is anchored at its bottom centre, so it sits on the bottom edge whatever
        // its height.
        g.drawImage(IMG_HELP, getWidth() / 2, getHeight(), Graphics.BOTTOM | Graphics.HCENTER);
    }

    private Button CCBkMkBt;  //bookmark

    private Button CCjmpBt;   //jump

    /**
     * Passes a page number straight to the midlet's readPage.
     */
    protected void submit(int rdp) {
        _midlet.readPage(rdp);
    }

    private void CCptrPrsd(int x, int y) {
        haspressed = true;

    }

    /**
     * Read and Return both continue at the current page, and a release that lands on no button
     * does nothing.
     */
    private void CCptrRlsd(int x, int y) {
        if (!haspressed) {
            return;
        }
        haspressed = false;
        Button b = getClickedButton(x, y);
        if (b == CCrdBt || b == CCbkBt) {
            _midlet.rdCurPage();
        } else { //CC_index_Bt
            if (b == CCindxBt) {
                _midlet.loadIndex();
            } else { //CC_BkMk_Bt
                if (b == CCBkMkBt) {
                    _midlet.ldBkmk();
                } else {
                    if (b == CCjmpBt) { //CCJP_Bt
                        // The jump form is created once and reset with setJumpForm each time it is
                        // shown.
                        if (af == null) {
                            af = new AForm(_midlet, this);
                        }
                        af.setJumpForm();
                        Display.getDisplay(_midlet).setCurrent(af);
                    }
                }
            }
        }
    }


    /*****************

     BC

     *****************/

    private Vector BC_BMVec;

    /**
     * Index of the selected bookmark in BC_BMVec, or -1 when none is selected.
     */
    private int BC_actBM = -1;

    private void BCpaint(Graphics g) {
        // The clip and the background fill both run 40 pixels past the canvas height.
        g.setClip(0, 0, getWidth(), getHeight() + 40);
        addTitle(new Title("Bookmark", _w, _titleH));

        g.setColor(dBG); //background color
        g.fillRect(0, 0, getWidth(), getHeight() + 40);
        g.setColor(0x000000); //font color

        // One bookmark per font line from the list top, drawn before spaint so the button row
        // paints over any rows that reach it.
        int y = getTopY();
        for (int i = 0; i < BC_BMVec.size(); i++) {
            drawBM(g, y, (BookMark) BC_BMVec.elementAt(i));
            y += getLnHt();
        }

        spaint(g);
    }

    private BookMark getSelectedBM() {
        if (BC_actBM == -1) {
            return null;
        } else {
            return (BookMark) BC_BMVec.elementAt(BC_actBM);
        }
    }

    /**
     * The selected row is drawn white on black across the full width; other rows use the colour
     * already set.
     */
    private void drawBM(Graphics g, int y, BookMark bm) {
        boolean isSelected = (bm == getSelectedBM());
        if (isSelected) {
            g.setColor(0, 0, 0); //background color
            g.fillRect(0, y, getWidth(), _dFont.getHeight());
            g.setColor(255, 255, 255); //font color
        }

        // A number prints as P plus at least three digits with leading zeros, then a space and the
        // name: 7 gives P007, 42 gives P042 and 123 gives P123, while 1000 and up print in full.
        if (bm.number != 0) {
            String prefix = "P";
            g.drawString(prefix, 0, y, Graphics.TOP | Graphics.LEFT);
            int left = _dFont.stringWidth(prefix);

            String zero = String.valueOf(0);
            int n;
            if (bm.number < 10) {
                n = 2;
            } else {
                if (bm.number < 100) {
                    n = 1;
                } else {
                    n = 0;
                }
            }
            for (int i = 0; i < n; i++) {
                g.drawString(zero, left, y, Graphics.TOP | Graphics.LEFT);
                left += _dFont.stringWidth(zero);
            }

            String no = String.valueOf(bm.number);
            g.drawString(no, left, y, Graphics.TOP | Graphics.LEFT);
            left += _dFont.stringWidth(no);

            String sp = " ";
            g.drawString(sp, left, y, Graphics.TOP | Graphics.LEFT);
            left += _dFont.stringWidth(sp);

            g.drawString(bm.name, left, y, Graphics.TOP | Graphics.LEFT);
        } else {
            // A bookmark numbered zero shows a placeholder, and selecting it disables Read.
            g.drawString("PXXX", 0, y, Graphics.TOP | Graphics.LEFT);
            if (isSelected) {
                BCrdBt.setEnabled(false);
            }
        }

        // Restores black so the rows after the selected one are not drawn in white.
        if (isSelected) {
            g.setColor(0, 0, 0);
        }

    }

    private Button BCrdBt;        //read

    private Button BCedBt;        //edit

    private Button BCbkBt;        //return

    /**
     * A press inside the list selects that row, and a press elsewhere keeps the old selection;
     * Edit is then enabled whenever something is selected, and Read only for a positive page
     * number.
     */
    private void BCptrPrsd(int x, int y) {
        haspressed = true;
        int row = BCCalcRow(y);
        if (row >= 0) {
            BC_actBM = row;
        }
        if (BC_actBM >= 0) {
            BCedBt.setEnabled(true);
            if (getSelectedBM().number > 0) {
                BCrdBt.setEnabled(true);
            } else {
                BCrdBt.setEnabled(false);
            }
        } else {
            BCedBt.setEnabled(false);
            BCrdBt.setEnabled(false);
        }
        // A press on a button skips the repaint and leaves the action to the release.
        if (getClickedButton(x, y) == null) {
            repaint();
        }
    }

    private void BCptrRlsd(int x, int y) {
        if (!haspressed) {
            return;
        }
        haspressed = false;
        Button b = getClickedButton(x, y);
        if (b != null) {
            // Buttons are told apart by identity, and each acts only when the release lands on it
            // after a press on this canvas.
            if (b == BCbkBt) {
                _midlet.ldLstCmdCvs();
            } else if (b == BCrdBt) {
                _midlet.readPage(getSelectedBM().number);
            } else if (b == BCedBt) {
                BookMark bm = getSelectedBM();
                af = new AForm(_midlet, this);
                // With no selection or a zero-numbered slot, the form starts from the current page
                // and a default name; otherwise it starts from the chosen bookmark. The Read
                // button is passed to the form as well.
                if (bm == null || bm.number == 0) {//添加书签
                    Page p = _midlet.getCurPage();
                    af.setEBkMkFrm(BCrdBt, p.number, "bookmark", bm);
                } else {//修改或删除
                    af.setEBkMkFrm(BCrdBt, bm.number, bm.name, bm);
                }
                Display.getDisplay(_midlet).setCurrent(af);
            }
        }
    }

    /**
     * Rows are one font height tall from the top of the list, as BCpaint draws them. With top 16
     * and a 14 pixel font, y = 50 gives diff 34 and row 2. A y at or above the top, or past the
     * last bookmark, gives -1.
     */
    private int BCCalcRow(int y) {
        int diff = y - getTopY();
        if (diff > 0) {
            int row = diff / getLnHt();
            if (row >= BC_BMVec.size()) {
                return -1;
            }
            return row;
        } else {
            return -1;
        }
    }

    /******************

     BD

     *****************/

    private Image BD_covImg = null;

    /**
     * Loading progress; commandAction sets it to 100 when switching canvases fails.
     */
    private int BD_pcnt = -1;

    /**
     * Message shown under the cover when no book is loaded; an exception message replaces it on
     * failure.
     */
    private String BD_msg = "eBook Loading, Please waiting...";

    /**
     * Stores the progress and requests a repaint; being synchronized, concurrent callers set it
     * one at a time.
     */
    private synchronized void setPercent(int p) {
        BD_pcnt = p;
        repaint();
    }

    /**
     * Writes at the top left through the Graphics kept by spaint.
     */
    private void printerror(String err) {
        _g.drawString(err, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Redraws the whole loading screen on each paint: it loads the cover and the shared font image
     * when first needed, draws the fixed text, then the book's name and author once the midlet has
     * a book, or an error and BD_msg otherwise; any exception ends the paint without a trace.
     */
    private void BDpaint(Graphics g) {
        // draw "loading..."
        try {
            System.out.println("Enter BDpaint");
            g.setColor(dBG); //background color
            g.fillRect(0, 0, getWidth(), getHeight());
            spaint(g);
            g.setFont(_dFont);
            int coverY = 10;


            drawStrC("Initializing...", 180);


            if (BD_covImg == null) {
                try {
                    BD_covImg = Image.createImage("/cover.png");
                } catch (Exception e) {
                }
            }

            // The font strip is stored on the midlet so later screens reuse it; drawStrNew cannot
            // show book text until it is loaded.
            if (_midlet.fontImg == null) {

                try {

                    _midlet.fontImg = Image.createImage("/Font.png");

                } catch (Exception e) {
                    _g.drawString("Error loading font", 0, 0, Graphics.TOP | Graphics.LEFT);
                }

            }
            System.out.println("Font");
            System.out.println(_midlet.fontImg);
            if (BD_covImg != null) {
                _g.drawImage(BD_covImg, _w / 2, 40, Graphics.TOP | Graphics.HCENTER);
                // coverY becomes the cover's height, and the author line goes 60 pixels below it,
                // or at 70 when no cover loaded.
                coverY = BD_covImg.getHeight();
            }
            g.setColor(dBG);
            // Clears the status band so the next status line does not overlap the Initializing
            // text drawn earlier.
            g.fillRect(0, 180, 300, 280);
            g.setColor(0x000000);
            drawStrC("Loading content...", 180);
            drawStrC("Motorola book reader", 0);
            drawStrC("contact@reader.example", 200);
            Book curBook = _midlet.getCurBook();
            if (curBook != null) {
                g.setColor(dBG);
                // Clearing the band again removes the loading line once a book is present.
                g.fillRect(0, 180, 300, 280);
                g.setColor(0x000000);
                // Name and author are byte strings in the font-strip format, not Java strings.
                drawStrNew(curBook.name, _w / 2, 20, Graphics.TOP | Graphics.HCENTER);
                drawStrNew(curBook.author, _w / 2, coverY + 60, Graphics.TOP | Graphics.HCENTER);
                drawStrC("contact@reader.example", 200);
            } else { //error
                _g.drawString("Error loading book", 0, 0, Graphics.TOP | Graphics.LEFT);
                drawStrC(BD_msg, coverY + 60);
            }
        } catch (Exception e) {
        }

    }

    private Command BDEnter_Cmd;//enter


    /******************

     IC

     *****************/

    private Vector IC_IndxVec = new Vector();

    /**
     * Which page of IC_IndxVec is on screen; the keys keep it between 0 and the last page.
     */
    private int ICcuIndPg = 0;

    /**
     * Row highlighted by the last press or drag, or -2 when none is.
     */
    private int IColdind = -2;

    /**
     * Splits the book's index entries into pages of at most 12 and appends each to IC_IndxVec: 30
     * entries give pages of 12, 12 and 6, exactly 12 give one page, and no entries give one empty
     * page because the final page is always appended.
     */
    private void buildIndexV() {
        Vector subIndexVec;
        System.out.println("Enter buildIndexV");
        int subNum = 0;
        subIndexVec = new Vector();
        // A page is closed only when a 13th entry arrives, so a full last page is not followed by
        // an empty one.
        for (Enumeration e = _midlet.getCurBook().index.getSubIndexs(); e.hasMoreElements(); ) {
            if (subNum >= 12) {
                IC_IndxVec.addElement(subIndexVec);
                subIndexVec = new Vector();
                subNum = 0;
            }
            subNum++;
            subIndexVec.addElement(e.nextElement());
        }
        IC_IndxVec.addElement(subIndexVec);
    }

    private void ICpaint(Graphics g) {
        addTitle(new Title("Index", _w, _titleH));
        g.setColor(dBG); //background color
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0x000000); //font color
        spaint(g);
        int y = getTopY();
        // Each entry takes an 18 pixel row, two more than the 16 pixel glyphs drawn by drawStrNew.
        Vector subPageVec = (Vector) IC_IndxVec.elementAt(ICcuIndPg);
        for (int i = 0; i < subPageVec.size(); i++) {
            drawIndex(g, y, (Index) subPageVec.elementAt(i));
            y += 18;
        }
        // A pending highlight is drawn after the rows and then cleared, so it shows on this one
        // repaint.
        if (callhiliIndx) {
            hiliIndx(callhiliIndxind, callhiliIndxhl, g);
            callhiliIndx = false;
        }
    }

    private void drawIndex(Graphics g, int y, Index index) {
        drawStrNew(index.name, 0, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Outlines row ind in black, or in the background colour to erase it; row -2 puts the box 36
     * pixels above the list top.
     */
    private void hiliIndx(int ind, boolean knd, Graphics g) {
        g.setFont(_dFont);
        if (knd) {
            g.setColor(0x000000);
        } else {
            g.setColor(dBG);
        }
        g.drawRect(0, getTopY() + ind * 18, _w, 18);
    }

    /**
     * One pending highlight for the next ICpaint: whether one is due, its row, and whether it is
     * drawn or erased.
     */
    private boolean callhiliIndx;

    private int callhiliIndxind;

    private boolean callhiliIndxhl;

    /**
     * This records the highlight and asks for the next ICpaint, which redraws it.
     */
    private void sethiliIndx(int i, boolean k) {
        callhiliIndx = true;
        callhiliIndxhl = k;
        callhiliIndxind = i;
        repaint();
    }

    private Command ICRe_Cmd;    //return


    /**
     * Draws the change at once through the kept Graphics and also records it, because the repaint
     * that follows clears the screen and must redraw the box.
     */
    private void ICptrPrsd(int x, int y) {
        int row = ICCalcRow(y);
        if (row >= 0) {
            hiliIndx(IColdind, false, _g);
            hiliIndx(row, true, _g);
            sethiliIndx(row, true);
            IColdind = row;
        }
    }

    private void ICptrDragged(int x, int y) {
        int row = ICCalcRow(y);
        if (row >= 0) {
            if (IColdind != row) {
                if (IColdind >= 0) {
                    hiliIndx(IColdind, false, _g);
                    hiliIndx(row, true, _g);
                    // sethiliIndx keeps only one pending highlight, so the call below replaces
                    // this one; the full repaint clears the old box anyway.
                    sethiliIndx(IColdind, false);
                }
                sethiliIndx(row, true);
                IColdind = row;
            }
        } else {
            // Leaving the list clears the highlight and forgets the row.
            if (IColdind >= 0) {
                hiliIndx(IColdind, false, _g);
                hiliIndx(row, true, _g);
                sethiliIndx(IColdind, false);
            }
            IColdind = -2;
        }
    }

    private void ICptrRlsd(int x, int y) {
        int row = ICCalcRow(y);
        if (row >= 0) {
            // Opens an entry only when the release lands on the row that the press or drag
            // highlighted; otherwise the highlight is cleared.
            if (IColdind == row) { //read
                // row counts within the current page, not the whole index.
                Index i = (Index) ((Vector) IC_IndxVec.elementAt(ICcuIndPg)).elementAt(row);
                _midlet.readPage(i.number);
            } else {
                hiliIndx(IColdind, false, _g);
                hiliIndx(row, true, _g);
                sethiliIndx(IColdind, false);
                IColdind = -2;
            }
        }
    }

    private void ICkeyPrsd(int key) {
        // Left or Up goes back a page and Right or Down goes forward; at the first page Left or Up
        // does nothing.
        if (key == _lKey || key == _uKey) { //Up
            if (ICcuIndPg > 0) {
                ICcuIndPg--;
                repaint();
            }
        } else if (key == _rKey || key == _dKey) { //Down
            // Paging forward stops at the last index page.
            if (ICcuIndPg < IC_IndxVec.size() - 1) {
                ICcuIndPg++;
                repaint();
            }
        } else if (key == _fKey) { //Select
            // Fire returns to the command canvas, and errors are dropped.
            try {
                _midlet.ldCmdCvs();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Rows are 18 pixels tall, as ICpaint draws them, measured against the current index page.
     */
    private int ICCalcRow(int y) {
        // With top 16 and y 60, diff is 44 and the row is 2.
        int diff = y - getTopY();
        if (diff > 0) {
            int row = diff / 18;
            if (row >= ((Vector) IC_IndxVec.elementAt(ICcuIndPg)).size()) {
                return -1;
            }
            return row;
        } else {
            return -1;
        }
    }


    /******************

     PC

     *****************/

    private int PC_no;

    /**
     * Lays out the current page: the title shows the page number over the book size, then each
     * stored line is drawn on its own 18 pixel row.
     */
    private void PCpaint(Graphics g) {
        int lineHeight = 18;
        System.out.println("ICPaint");
        g.setClip(0, 0, getWidth(), getHeight() + 40);
        g.setColor(dBG); //background color
        g.fillRect(0, 0, getWidth(), getHeight());
        System.out.println("ICPaint11");
        Page p = _midlet.getCurPage();
        System.out.println(p);
        // Keeps the page number for PCkey to step from.
        PC_no = p.number;
        System.out.println("ICPaint13");
        addTitle(new Title("", PC_no + "/" + _midlet.getCurBook().size, _w, _titleH, true));
        System.out.println("ICPaint14");
        spaint(g);
        System.out.println("ICPaint2");
        int y = getTopY();
        byte[] content, line;
        int len;
        content = p.content;
        len = 0;
        System.out.println("ICPaint3");
        System.out.println(y);
        // Content is a run of records, each a length byte followed by that many glyph bytes: with
        // pagesize 7 and content 3,a,b,c,2,d,e, the first pass copies 4 bytes at 0, the next 3
        // bytes at 4, then i reaches 7 and the loop stops.
        for (int i = 0; i < p.pagesize; i += len + 1) {
            len = content[i];
            line = new byte[len + 1];
            System.out.println("i=");
            System.out.println(y);
            System.out.println(i);
            // The copy keeps the length byte in front, as drawStrNew expects; a zero-length record
            // still moves y down, leaving a blank line.
            System.arraycopy(content, i, line, 0, len + 1);
            drawStrNew(line, 0, y, Graphics.TOP | Graphics.LEFT);
            y += lineHeight;
        }
    }

    private void PCptrPrsd(int x, int y) {
        haspressed = true;
    }

    /**
     * Any completed tap leaves the page for the last command canvas.
     */
    private void PCptrRlsd(int x, int y) {
        if (!haspressed) {
            return;
        }
        haspressed = false;
        _midlet.ldLstCmdCvs();
    }

    /**
     * Up or Left asks for the previous page number and Down or Right for the next; readPage
     * receives the number as computed.
     */
    private void PCkey(int key) {
        if (key == _lKey || key == _uKey) { //Up
            _midlet.readPage(PC_no - 1);
        } else if (key == _rKey || key == _dKey) { //Down
            _midlet.readPage(PC_no + 1);
        } else if (key == _fKey) {
            _midlet.ldLstCmdCvs();
        }
    }

    private boolean error = false;

    private String errorstr = null;
}
