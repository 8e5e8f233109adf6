/*
 * Draws a full-screen main menu of commands and lets the keys move the selection and launch the
 * chosen command through the app. The menu has a title bar, an optional welcome line, a logo and
 * one row per item, each row with an icon. Colours and flags come from application properties,
 * read once in the constructor. The title bar and the unselected list are rendered into cached
 * off-screen images, and each paint blits them and redraws only the selected row on top in the
 * selection colours. Scrolling is a vertical offset of zero or less, applied to everything below
 * the title bar.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class MenuCanvas extends Canvas {

    private Image logoImage;
    private int backgroundColor;

    private ExtendedCommand[] items;

    private int fontColor;

    private Font menuFont;
    /**
     * Used for the welcome line; canShowItem always counts its height, whether or not the line is
     * shown.
     */
    private Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
                                          Font.SIZE_SMALL);
    private int titleHeight;

    private int selectBackgroundColor;

    private int selectFontColor;
    private int selectBorderColor;

    private int titleBackgroundColor;
    private int titleBorderColor;

    private int titleFontColor;

    private boolean showUser;

    private boolean centerLogo;

    /**
     * Index into items of the highlighted row; it stays in 0 to items.length - 1 because moveUp
     * and moveDown only step when that neighbour exists.
     */
    private int selectedIndex;
    
    /**
     * Vertical shift of everything under the title bar, always 0 or negative: moveDown lowers it
     * by itemHeight and moveUp raises it, clamped at 0.
     */
    private int scrollOffset;

    private Image iconImage;
    private int iconSize;

    private Image titleImage;
    private Image menuImage;

    private int itemHeight;

    private AppMain app;

    public MenuCanvas(AppMain app, ExtendedCommand[] items) {
        setTitle(Strings.menuTitle);
        setFullScreenMode(true);
        MIDlet midlet = app.getMidlet();
        this.app = app;
        this.items = items;
        menuFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
                                          Font.SIZE_LARGE);
        titleHeight = menuFont.getHeight();
        // Each colour comes from a JAD or manifest attribute through AppMain.parseInt, with the
        // second argument as the 0xRRGGBB default.
        titleBackgroundColor = AppMain.parseInt(midlet.getAppProperty("MenuTitleBackgroundColor"), 0x282828);
        titleBorderColor = AppMain.parseInt(midlet.getAppProperty("MenuTitleBorderColor"), 0x3B3B3B);
        titleFontColor = AppMain.parseInt(midlet.getAppProperty("MenuTitleFontColor"), 0xFF9905);
        backgroundColor = AppMain.parseInt(midlet.getAppProperty("MenuBackgroundColor"), 0x000000);
        fontColor = AppMain.parseInt(midlet.getAppProperty("MenuFontColor"), 0x499BD5);
        selectFontColor = AppMain.parseInt(midlet.getAppProperty("MenuSelectFontColor"), 0x499BD5);
        selectBackgroundColor = AppMain.parseInt(midlet.getAppProperty("MenuSelectBackgroundColor"), 0x0E283A);
        selectBorderColor = AppMain.parseInt(midlet.getAppProperty("MenuSelectBorderColor"), 0x323232);

        showUser = AppMain.parseBoolean(midlet.getAppProperty("MenuShowUser"), true);
        centerLogo = AppMain.parseBoolean(midlet.getAppProperty("MenuCenterLogo"), true);

        logoImage = loadImage("/hovr/hovr.png");
        iconImage = loadImage("/hovr/icon.png");
        // Without the icon strip iconSize stays 0, so rows are sized by the font alone and
        // drawIcon draws nothing.
        if (iconImage != null) {
            iconSize = iconImage.getHeight();
        }
        // Row height is the taller of the large font and the icon plus 2 pixels above and below;
        // for example, font 22 and icon 16 give 26.
        itemHeight = (titleHeight > iconSize ? titleHeight : iconSize) + 2 + 2;
    }

    // the icon image is a horizontal strip of square icons, cmd selects one
    private void drawIcon(Graphics g, int cmd, int x, int y) {
        if (iconImage != null) {
            int clipX = g.getClipX();
            int clipY = g.getClipY();
            int clipW = g.getClipWidth();
            int clipH = g.getClipHeight();
            // Clipping to one square and shifting the strip left by cmd icon widths shows only
            // icon cmd at x; with 16-pixel icons and cmd 2 the strip starts at x - 32, so its
            // pixels 32 to 47 appear. The earlier clip is restored because paint relies on the
            // clip it sets below the title bar.
            g.setClip(x, y, iconSize, iconSize);
            g.drawImage(iconImage, x - cmd * iconSize, y,
                        Graphics.LEFT | Graphics.TOP);
            g.setClip(clipX, clipY, clipW, clipH);
        }
    }

    private Image buildMenuImage() {
        int w = getWidth();
        // Rebuilt only on first use or when the canvas width changes. Every row gets normal
        // colours with the border equal to the background, so only paint's overlay of the selected
        // row stands out.
        if (menuImage == null || menuImage.getWidth() != w) {
            menuImage = Image.createImage(w, items.length * itemHeight);
            Graphics g = menuImage.getGraphics();
            g.setFont(menuFont);
            for (int i = 0; i < items.length; ++i) {
                drawMenuItem(items[i], g, w, i, 0, backgroundColor,
                             backgroundColor, fontColor);
            }
        }
        return menuImage;
    }

    private void drawMenuItem(ExtendedCommand item, Graphics g, int w, int index,
                              int yoffset, int backgroundColor,
                              int borderColor, int fontColor) {

        // yoffset is 0 inside the cached list image, or the list's top on screen when paint
        // overlays the selected row.
        int y = yoffset + itemHeight * index;

        g.setColor(backgroundColor);
        g.fillRect(0, y, w, itemHeight);

        g.setColor(borderColor);
        g.drawRect(0, y, w, itemHeight);

        int cmd;
        String summary = item.getSummary();
        // The command's summary picks the icon in the strip, and any unrecognised summary falls
        // back to icon 3; icon 0 is drawn only in the title bar.
        if ("cmd:start".equals(summary)) {
            cmd = 1;
        } else if ("cmd:login".equals(summary)) {
            cmd = 2;
        } else if ("cmd:exit".equals(summary)) {
            cmd = 6;
        } else if ("cmd:help".equals(summary)) {
            cmd = 4;
        } else if ("cmd:community".equals(summary)) {
            cmd = 5;
        } else {
            cmd = 3;
        }

        drawIcon(g, cmd, 5, y + (itemHeight - iconSize) / 2);
        g.setColor(fontColor);
        g.drawString(item.getLabel(), 10 + iconSize, y + (itemHeight - menuFont.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
    }

    private Image buildTitleImage() {
        // Returns null when the canvas has no title, and then paint draws no bar and sets no clip.
        if (getTitle() != null) {
            int w = getWidth();
            if (titleImage == null || titleImage.getWidth() != w) {
                // The bar is the taller of icon and large font plus 3 pixels top and bottom, with
                // a border-coloured line along its bottom.
                int h = (iconSize > menuFont.getHeight() ? iconSize : menuFont.getHeight()) + 3 + 3;
                titleImage = Image.createImage(w, h);
                Graphics g = titleImage.getGraphics();
                g.setColor(titleBackgroundColor);
                g.fillRect(0, 0, w, h);
                g.setColor(titleBorderColor);
                g.drawLine(0, h - 1, w, h - 1);
                drawIcon(g, 0, 4, 3);
                g.setFont(menuFont);
                g.setColor(titleFontColor);
                g.drawString(getTitle(), 8 + iconSize,
                             (h - menuFont.getHeight()) / 2,
                             Graphics.LEFT | Graphics.TOP);
            }
            return titleImage;
        }
        return null;
    }

    private static Image loadImage(String name) {
        try {
            return Image.createImage(name);
        } catch (Exception ex) {
            return null;
        }
    }

    protected final void paint(Graphics g) {
        int w = getWidth();
        int h = getHeight();
        Image menuImage = null;
        Image titleImage = null;

        Image logoImage = null;

        String username = null;

        int y = 0;

        g.setColor(backgroundColor);
        g.fillRect(0, 0, getWidth(), getHeight());

        titleImage = buildTitleImage();
        if (titleImage != null) {
            g.drawImage(titleImage, 0, 0, Graphics.LEFT | Graphics.TOP);
            y += titleImage.getHeight();

            // The bar is drawn before the translate, so it never scrolls, and this clip keeps
            // scrolled content from drawing over it.
            g.setClip(0, titleImage.getHeight(), w, getHeight() - titleImage.getHeight());
        }

        g.translate(0, scrollOffset);

        if (showUser) {
            // A name is shown only when the stored info has exactly three entries, taking the
            // first; otherwise the line reads Unregistered. The line is right-aligned 5 pixels
            // from the edge.
            String[] userinfo = Storage.getUserInfo();
            if (userinfo != null && userinfo.length == 3) {
                username = userinfo[0];
            }
            g.setColor(fontColor);
            g.setFont(smallFont);
            String str = "Unregistered";
            if (username != null) {
                str = "Welcome " + username;
            }
            g.drawString(str, w - smallFont.stringWidth(str) - 5, y,
                         Graphics.LEFT | Graphics.TOP);
            y += smallFont.getHeight();
        }

        logoImage = this.logoImage;
        if (logoImage != null) {
            int x = 5;
            if (centerLogo) {
                x = (w - logoImage.getWidth()) / 2;
            }
            g.drawImage(logoImage, x, y, Graphics.LEFT | Graphics.TOP);
            y += logoImage.getHeight();
        }

        menuImage = buildMenuImage();
        if (menuImage != null) {
            g.drawImage(menuImage, 0, y, Graphics.LEFT | Graphics.TOP);
            g.setFont(menuFont);
            // The selected row is redrawn over the cached image at the same place in the selection
            // colours; menuFont must be set first because the row text uses it.
            drawMenuItem(items[selectedIndex], g, w, selectedIndex, y, selectBackgroundColor,
                         selectBorderColor, selectFontColor);
            y += menuImage.getHeight();
        }

    }

    protected final void keyPressed(int keyCode) {
        int action = getGameAction(keyCode);
        // Game actions are checked first, and only keys that map to none of these fall through to
        // the numeric keys 2, 8 and 5.
        switch (action) {
        case Canvas.UP:
        case Canvas.LEFT:
            moveUp();
            break;
        case Canvas.RIGHT:
        case Canvas.DOWN:
            moveDown();
            break;
        case Canvas.FIRE:
            activateSelected();
            break;
        default:
            switch (keyCode) {
                case Canvas.KEY_NUM2:
                    moveUp();
                    break;
                case Canvas.KEY_NUM8:
                    moveDown();
                    break;
                case Canvas.KEY_NUM5:
                    activateSelected();
                    break;
            }
        }
    }

    private final void activateSelected() {
        ExtendedCommand c = items[selectedIndex];
        if (items != null) {
            app.launch(c);
        }
    }

    private final void moveDown() {
        if (selectedIndex + 1 < items.length) {
            // If the next row would not fit, the list scrolls up by one row and the selection
            // stays, so a later press can select that row once it shows.
            if (canShowItem(selectedIndex + 1)) {
                selectedIndex++;
            } else {
                scrollOffset -= itemHeight;                
            }
            repaint();
        }
    }

    private final void moveUp() {
        if (selectedIndex - 1 >= 0) {
            if (canShowItem(selectedIndex - 1)) {
                selectedIndex--;
            } else {
                scrollOffset += itemHeight;
                if (scrollOffset > 0) {
                    scrollOffset = 0;
                }
            }
        } else {
            // At the first item, Up still scrolls back toward the top so the welcome line and logo
            // come into view again.
            scrollOffset += itemHeight;
            if (scrollOffset > 0) {
                scrollOffset = 0;
            }
        }
        repaint();
    }

    private boolean canShowItem(int index) {
        // Computes the row's top on screen from the offset, the welcome line, the title bar, the
        // logo and the rows above it.
        int y = scrollOffset + smallFont.getHeight();
        Image titleImage = buildTitleImage();
        if (titleImage != null) {
            y += titleImage.getHeight();
        }
        if (logoImage != null) {
            y += logoImage.getHeight();
        }
        y += index * itemHeight;
        // A row counts as showable only if its top is at least one row height down and there is
        // room for it plus one more row below. With a 320-pixel screen and 26-pixel rows, a top of
        // 260 passes (260 + 52 = 312) and a top of 270 fails (322).
        if (y < itemHeight) {
            return false;
        } else {
            if (y + (itemHeight << 1) > getHeight()) {
                return false;
            } else {
                return true;
            }
        }
    }

    protected final void showNotify() {
        // Full-screen mode is requested again each time the canvas becomes visible.
        setFullScreenMode(true);
    }

}
