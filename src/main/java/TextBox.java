/*
 * Splits a string into pages and draws one page at a time. Each character counts as lineHeight
 * pixels wide, lines are fixed slices of charsPerLine characters with no word wrap, and rows sit
 * lineHeight + 2 apart. setFontSize and setSize both rerun layout, which recounts lines and pages
 * for any text already set.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TextBox {

    private String text;

    private int textLength;

    private int width;

    private int height;

    private int lineHeight;

    private int fontSize;

    private int linesPerPage;

    private int charsPerLine;

    private int totalLines;

    private int margin;

    private int pageCount;

    private int xOffset;

    private int yOffset;

    /**
     * setFontSize runs layout while width and height are still 0, so its size guard fails. setSize
     * then computes the counts with the font's lineHeight.
     */
    public TextBox(int width, int height, int fontSize) {
        this.setFontSize(fontSize);
		this.setSize(width, height);
    }

    /**
     * When the box is too small for one row, the previous counts and offsets stay as they were.
     * For 176 by 182 with lineHeight 16, charsPerLine = 172 / 16 = 10, linesPerPage = 180 / 18 =
     * 10, xOffset = (176 - 160) >> 1 = 8 and yOffset = (182 - 180) >> 1 = 1.
     */
    private void layout() {
        if (this.width > this.lineHeight + 4 && this.height > this.lineHeight + 2) {
            this.charsPerLine = (this.width - 4) / this.lineHeight;
            this.linesPerPage = (this.height - 2) / (this.lineHeight + 2);
            this.xOffset = (this.width - this.charsPerLine * this.lineHeight) >> 1;
            this.yOffset = (this.height - this.linesPerPage * (this.lineHeight + 2)) >> 1;
	}
        if (this.text != null) {
            this.setText(this.text);
        }
    }

    public void setText(String text) {
        this.text = text;
        this.textLength = text.length();
        // Both counts round up, so 25 characters at 10 per line give 3 lines and, at 10 lines per
        // page, 1 page. Empty text gives 0 lines and 0 pages.
        this.totalLines = (this.textLength + this.charsPerLine - 1) / this.charsPerLine;
        this.pageCount = (this.totalLines + this.linesPerPage - 1) / this.linesPerPage;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
        switch (fontSize) {
            case Font.SIZE_SMALL:
                this.lineHeight = 12;
                break;
            case Font.SIZE_MEDIUM:
                this.lineHeight = 16;
                break;
            case Font.SIZE_LARGE:
                this.lineHeight = 20;
                break;
            default:
                this.lineHeight = 16;
                break;
		}
        this.layout();
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        this.layout();
    }

    public int getPageCount() {
        return this.pageCount;
    }

    public void draw(Graphics g, int anchorX, int anchorY, int color, int currentPage) {
        if (this.text == null)
            return;
        if (currentPage >= this.pageCount) {
            System.out.println("TextBox page over flow:" + (currentPage + 1) + "/" + this.pageCount);
            return;
        }
        g.setClip(anchorX, anchorY, this.width, this.height);
        g.setColor(color);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, this.fontSize));
        int firstLine = currentPage * this.linesPerPage;
        int lastLine = Math.min(this.totalLines, firstLine + this.linesPerPage);
        int currentLineNumber = 0;
        for (int i = firstLine; i < lastLine; i++) {
            currentLineNumber = i % this.linesPerPage;
            g.drawString(this.text.substring(i * this.charsPerLine, Math.min((i + 1) * this.charsPerLine, this.textLength)),
                    anchorX + this.xOffset, anchorY + this.yOffset + currentLineNumber * (this.lineHeight + 2), Graphics.LEFT | Graphics.TOP);
        }
    }
}
