/*
 * Renders one report page as absolutely positioned HTML and prints it to a PrintWriter. writePage
 * calls fillPageHtml, which wraps the page in an outer div and hands the content area to
 * paintCells. paintCells writes an optional sheet background, then one div per cell, then one div
 * per floating element with its picture embedded as an image. Cell styles become inline CSS for
 * borders, background, font, alignment and wrapping, and cell text is formatted and escaped by
 * escapeHtml. The writer comes from the servlet response in the constructor or from
 * setPrintWriter, and must be in place before writePage, which swallows print errors.
 */
package com.hr.reporttab;

import com.fr.base.FRFont;
import com.fr.base.Painter;
import com.fr.base.background.Background;
import com.fr.base.background.ColorBackground;
import com.fr.report.CellStyle;
import com.fr.report.FloatElement;
import com.fr.report.ReportPage;
import com.fr.report.ReportWebAttr;
import com.fr.report.cellElement.Formula;
import com.fr.report.core.GraphHelper;
import com.fr.report.core.paint.CellPaintElement;
import com.fr.report.core.paint.FloatPaintElement;
import com.fr.report.core.paint.PaintElement;
import com.fr.report.core.paint.PaintUtil;
import com.fr.report.core.paint.TextSeparatorPainter;
import com.fr.report.hyperlink.Hyperlink;
import com.fr.report.io.core.HTMLWriter;
import com.fr.report.io.core.IOHelper;
import com.fr.report.local.Inter;
import com.fr.report.painter.ImagePainter;
import com.fr.util.Utils;
import com.fr.web.config.ToolbarManager;
import com.fr.web.core.DynamicReportPages;
import com.fr.web.core.ToolbarIconNameImage;
import com.fr.web.core.WebUtils;
import com.hr.basic.Parm;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Base64;
import java.util.Date;
import java.util.Hashtable;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * html的页面输出
 */
public class HTMLPageWriter extends HTMLWriter
{
	private DynamicReportPages dynamicReportPages;
	private HttpServletRequest request;
	private HttpServletResponse response;

	/**
	 * Pixel offsets written into the style of the outer contentDIV: left here, top below. Nothing
	 * in the shown code changes them.
	 */
	private int left = 100;

	private int top = 25;

	/**
	 * Report the page belongs to. paintCells reads its report settings for the sheet background,
	 * and writePage reads its web attributes for the title.
	 */
	private com.fr.report.Report report;

	/**
	 * Destination for writePage. The constructor takes it from the response; with a null response,
	 * or when getWriter throws, it stays null until setPrintWriter is called.
	 */
	PrintWriter printwriter = null;

	public HTMLPageWriter(HttpServletRequest httpservletrequest,
			HttpServletResponse httpservletresponse, ReportPage reportpage,
			com.fr.report.Report report)
	{
		// The page goes to HTMLWriter, from which getReportPage later returns it; the two zero
		// arguments are passed as they stand.
		super(reportpage, 0, 0);

		setHttpServletRequest(httpservletrequest);
		setHttpServletResponse(httpservletresponse);

		this.report = report;

		try
		{
			if (this.response != null)
			{
				printwriter = response.getWriter();
			}
		}
		catch (Exception ex)
		{
		}
	}

	public void setPrintWriter(PrintWriter pw)
	{
		printwriter = pw;
	}

	public void setHttpServletRequest(HttpServletRequest httpservletrequest)
	{
		request = httpservletrequest;
	}

	public void setHttpServletResponse(HttpServletResponse httpservletresponse)
	{
		response = httpservletresponse;
	}

	/**
	 * Fixed toolbar height in pixels, returned whatever the page or report.
	 */
	protected double getToolbarHeight()
	{
		return 24.0D;
	}

	/**
	 * Builds the page markup and prints it in one println followed by a flush. The title is chosen
	 * first: the web attribute title when set, else the localized text for Reportlet. Only the
	 * report.page entry is printed, and any exception while printing, including a null writer, is
	 * swallowed, so a failed write raises no error.
	 */
	public void writePage()
	{
		Hashtable hashtable = new Hashtable();

		com.fr.report.Report report = this.report;
		ReportWebAttr reportwebattr = report.getReportWebAttr();
		if (reportwebattr != null && reportwebattr.getTitle() != null)
		{
			hashtable.put("reportlet.title", reportwebattr.getTitle());
		}
		else
		{
			hashtable.put("reportlet.title", Inter.getLocText("Reportlet"));
		}

		fillPageHtml(hashtable);

		try
		{
			printwriter.println(hashtable.get("report.page"));

			printwriter.flush();
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Wraps the painted cells in a contentDIV sized to the whole page, one pixel shorter than its
	 * height, on a white background, and stores the markup under report.page. It also stores the
	 * page width under report.width.
	 */
	private void fillPageHtml(Hashtable hashtable)
	{
		StringBuffer stringbuffer = new StringBuffer();

		ReportPage reportpage = getReportPage();
		hashtable.put("report.width", "" + (int) reportpage.getWidth());
		if (reportpage.getPageNumber() > 1)
		{
		}
		stringbuffer.append("<div id=\"contentDIV\" style=\"");
		stringbuffer.append("overflow:hidden;");

		stringbuffer.append("left:").append(left).append("px;");
		stringbuffer.append("top:").append(top).append("px;");

		stringbuffer.append("width:")
				.append((int) reportpage.getWidth() + "px;");
		stringbuffer.append("height:").append(
				(int) reportpage.getHeight() - 1 + "px;");

		stringbuffer.append("background-color:rgb(255,255,255);");

		stringbuffer.append("\">\r\n");

		if (reportpage.getHeaderPaintable() != null)
		{
		}

		// The content area starts inside the left margin and below the top margin plus header. It
		// loses both side margins in width and all margins plus header and footer in height. For a
		// 600 by 800 page with margins of 50, a 20 header and a 30 footer, the area is x 50, y 70,
		// width 500, height 650.
		paintCells(stringbuffer, reportpage, new Rectangle2D.Double(reportpage
				.getMarginLeft(), reportpage.getMarginTop()
				+ reportpage.getHeaderHeight(), reportpage.getWidth()
				- reportpage.getMarginLeft() - reportpage.getMarginRight(),
				reportpage.getHeight() - reportpage.getMarginTop()
						- reportpage.getMarginBottom()
						- reportpage.getHeaderHeight()
						- reportpage.getFooterHeight()));

		if (reportpage.getFooterPaintable() != null)
		{
		}

		stringbuffer.append("</div>\r\n");

		hashtable.put("report.page", stringbuffer.toString());
	}

	/**
	 * Builds the markup for one toolbar button. An img tag is written when icons are visible or
	 * text is hidden, so a manager showing neither still gets the icon; the label s1 follows when
	 * text is visible. The icon name is the ToolbarIconNameImage name plus _ToolbarIcon, or else
	 * the object's toString, and the URL comes from WebUtils.createResourceURL with s.
	 */
	private String buildToolbarItem(ToolbarManager toolbarmanager,
			String s, Object obj, String s1)
	{
		StringBuffer stringbuffer = new StringBuffer();
		if (toolbarmanager.isIconVisible() || !toolbarmanager.isTextVisible())
		{
			String s2;
			if (obj instanceof ToolbarIconNameImage)
			{
				s2 = ((ToolbarIconNameImage) obj).getIconName()
						+ "_ToolbarIcon";
			}
			else
			{
				s2 = obj.toString();
			}
			stringbuffer.append("<img src=\"").append(
					WebUtils.createResourceURL(s, s2)).append(
					"\" align=\"absmiddle\" height=\"16\" border=\"0\" alt=\"")
					.append(s1).append("\">");
		}
		if (toolbarmanager.isTextVisible())
		{
			stringbuffer.append(s1);
		}
		return stringbuffer.toString();
	}

	/**
	 * Writes the page's painted content into stringbuffer in three passes: sheet background,
	 * cells, then floating elements. Every div is absolutely positioned at its paint position plus
	 * the centering offset plus the content area origin, so the pieces line up inside contentDIV.
	 */
	private void paintCells(StringBuffer stringbuffer,
			ReportPage reportpage, Rectangle2D rectangle2d)
	{
		double contentWidth = 0.0D;
		double contentHeight = 0.0D;
		double columnWidths[] = reportpage.getColumnWidthArray();
		double rowHeights[] = reportpage.getRowHeightArray();
		// Total content size is the sum of column widths and row heights. The centering offsets
		// and the background div are sized from these totals.
		for (int i = 0; i < columnWidths.length; i++)
		{
			contentWidth += columnWidths[i];
		}

		for (int j = 0; j < rowHeights.length; j++)
		{
			contentHeight += rowHeights[j];
		}

		// Non-positive totals, such as a page with no columns, are raised to 1 so the background
		// div is never given a zero or negative size.
		if (contentWidth <= 0.0D)
		{
			contentWidth = 1.0D;
		}
		if (contentHeight <= 0.0D)
		{
			contentHeight = 1.0D;
		}
		double offsetX = 0.0D;
		double offsetY = 0.0D;
		// The centering offset is half the spare room. An area 500 wide with columns totalling 400
		// gives offsetX = 50. Content wider than the area gives a negative offset and shifts left.
		if (reportpage.isHorizontalCenterOnPage())
		{
			offsetX = (rectangle2d.getWidth() - contentWidth) / 2D;
		}
		if (reportpage.isVerticalCenterOnPage())
		{
			offsetY = (rectangle2d.getHeight() - contentHeight) / 2D;
		}
		// k is passed to backgroundStyle and picks the border arithmetic below. It stays 0
		// throughout, so border sizes are always added to cell widths and heights.
		int k = 0;
		// The sheet background gets its own empty div covering exactly the content area, written
		// before any cell so the cells lie above it.
		if (report.getReportSettings().getBackground() != null)
		{
			stringbuffer.append("<div style=\"");
			stringbuffer.append("overflow:hidden;");

			stringbuffer.append("position:absolute;");
			stringbuffer.append("left:").append(
					(int) (offsetX + rectangle2d.getX()) + "px;");
			stringbuffer.append("top:")
					.append((int) (offsetY + rectangle2d.getY()) + "px;");
			stringbuffer.append("width:").append((int) contentWidth + "px;");
			stringbuffer.append("height:").append((int) contentHeight + "px;");

			stringbuffer.append(backgroundStyle(report.getReportSettings()
					.getBackground(), (int) contentWidth, (int) contentHeight, k));

			stringbuffer.append("\">\r\n");
			stringbuffer.append("</div>\r\n");
		}
		int elementCount = reportpage.getPaintElementCount();
		// First pass: only CellPaintElement items are written here; float elements are left for
		// the second loop.
		for (int i1 = 0; i1 < elementCount; i1++)
		{
			PaintElement paintelement = reportpage.getPaintElement(i1);
			if (paintelement instanceof CellPaintElement)
			{
				CellPaintElement cellpaintelement = (CellPaintElement) paintelement;
				Rectangle2D rectangle2d2 = cellpaintelement.getPaintRectangle();
				stringbuffer.append("<div style=\"");
				stringbuffer.append("overflow:hidden;");
				stringbuffer.append("position:absolute;");
				// Negative paint coordinates are clamped to 0 before offsetting. With offsetX 50
				// and a content area at x 50, a cell painted at x -3 is placed at left 100, and
				// one at x 20 at left 120.
				stringbuffer
						.append(
								"left:")
						.append(
								(int) (Math.max(0.0D, rectangle2d2.getX())
										+ offsetX + rectangle2d.getX())
										+ "px;")
						.toString();
				stringbuffer.append("top:").append(
						(int) (Math.max(0.0D, rectangle2d2.getY()) + offsetY
								+ rectangle2d.getY())
								+ "px;").toString();
				CellStyle cellstyle = cellpaintelement.getCellStyle();
				Object obj = cellpaintelement.getValue();
				// Without a style, the div takes the clip rectangle size and gets no border,
				// background or font CSS.
				if (cellstyle == null)
				{
					stringbuffer.append("width:").append(
							(int) paintelement.getClipRectangle().getWidth()
									+ "px;");
					stringbuffer.append("height:").append(
							(int) paintelement.getClipRectangle().getHeight()
									+ "px;");
				}
				else
				{
					// A right border widens the box by the border's line size, so a clip width of
					// 80 with a line size of 1 gives width 81. The subtraction branch is reached
					// only when k is 1 or 3.
					if (cellstyle.getBorderRight() != 0)
					{
						if (k != 1 && k != 3)
						{
							stringbuffer
									.append(
											"width:")
									.append(
											(int) (paintelement.getClipRectangle()
													.getWidth() + GraphHelper
													.getLineStyleSize(cellstyle
															.getBorderRight())))
									.append("px;").toString();
						}
						else
						{
							stringbuffer
									.append(
											"width:")
									.append(
											(int) (paintelement.getClipRectangle()
													.getWidth() - GraphHelper
													.getLineStyleSize(cellstyle
															.getBorderRight())))
									.append("px;").toString();
						}
					}
					else
					{
						stringbuffer.append(
								"width:").append(
								(int) paintelement.getClipRectangle().getWidth()
										+ "px;").toString();
					}
					// The bottom border is handled the same way against the height.
					if (cellstyle.getBorderBottom() != 0)
					{
						if (k != 1 && k != 3)
						{
							stringbuffer
									.append(
											"height:")
									.append(
											(int) (paintelement.getClipRectangle()
													.getHeight() + GraphHelper
													.getLineStyleSize(cellstyle
															.getBorderBottom())))
									.append("px;").toString();
						}
						else
						{
							stringbuffer
									.append(
											"height:")
									.append(
											(int) (paintelement.getClipRectangle()
													.getHeight() - GraphHelper
													.getLineStyleSize(cellstyle
															.getBorderBottom())))
									.append("px;").toString();
						}
					}
					else
					{
						stringbuffer.append(
								"height:").append(
								(int) paintelement.getClipRectangle().getHeight()
										+ "px;").toString();
					}
					// Each call pairs a side code with that side's border style and color, in the
					// order top, right, bottom, left.
					stringbuffer.append(IOHelper.createCSSBorder(1,
							cellstyle.getBorderTop(), cellstyle
									.getBorderTopColor()));

					stringbuffer.append(IOHelper.createCSSBorder(4,
							cellstyle.getBorderRight(), cellstyle
									.getBorderRightColor()));

					stringbuffer.append(IOHelper.createCSSBorder(3,
							cellstyle.getBorderBottom(), cellstyle
									.getBorderBottomColor()));

					stringbuffer.append(IOHelper.createCSSBorder(2,
							cellstyle.getBorderLeft(), cellstyle
									.getBorderLeftColor()));

					// Cell backgrounds use the unadjusted clip size, not the border-enlarged width
					// and height written above.
					stringbuffer.append(backgroundStyle(cellstyle.getBackground(),
							(int) paintelement.getClipRectangle().getWidth(),
							(int) paintelement.getClipRectangle().getHeight(),
							k));
				}
				stringbuffer.append("\"");
				// The tooltip is encoded by Parm.htmlEncode before it goes into the double-quoted
				// title attribute.
				if (cellpaintelement.getTooltipText() != null)
				{
					stringbuffer
							.append(
									" title=\"")
							.append(Parm.htmlEncode(cellpaintelement.getTooltipText()))
							.append("\"")
							.toString();
				}
				stringbuffer.append(">");

				// Only plain values get text: String, Number, Date, Formula, and a
				// TextSeparatorPainter with no separators. Any other value, or null, leaves the
				// cell div empty.
				if (obj != null
						&& (obj instanceof String
								|| obj instanceof Number
								|| obj instanceof Date
								|| obj instanceof Formula || (obj instanceof TextSeparatorPainter && ((TextSeparatorPainter) obj)
								.getSeparatorCount() == 0)))
				{
					// A full-size one-row table lets vertical-align position the text inside the
					// div.
					stringbuffer
							.append("\r\n<table  width=\"100%\" height=\"100%\" cellpadding=\"2\" cellspacing=\"0\" border=\"0\">");
					stringbuffer.append("\r\n<tr>\r\n<td style=\"");

					// A missing style maps to -1, which matches no branch, so no text-align is
					// written. Code 5 aligns by value type: a Number goes right and anything else
					// left.
					int hAlign = cellstyle == null ? -1 : cellstyle.getHorizontalAlignment();
					if (hAlign == 2)
					{
						stringbuffer.append("text-align:left;");
					}
					else if (hAlign == 0)
					{
						stringbuffer.append("text-align:center;");
					}
					else if (hAlign == 4)
					{
						stringbuffer.append("text-align:right;");
					}
					else if (hAlign == 5 && obj != null)
					{
						if (obj instanceof Number)
						{
							stringbuffer.append("text-align:right;");
						}
						else
						{
							stringbuffer.append("text-align:left;");
						}
					}
					// Vertical codes 1, 0 and 3 map to top, middle and bottom. Any other code, or
					// no style, writes no vertical-align.
					int vAlign = cellstyle == null ? -1 : cellstyle.getVerticalAlignment();
					if (vAlign == 1)
					{
						stringbuffer.append("vertical-align:top;");
					}
					else if (vAlign == 0)
					{
						stringbuffer.append("vertical-align:middle;");
					}
					else if (vAlign == 3)
					{
						stringbuffer.append("vertical-align:bottom;");
					}
					if (cellstyle != null)
					{
						FRFont frfont = cellstyle.getFRFont();
						stringbuffer.append(IOHelper.createCSSFont(frfont));
					}

					// Text style 0 wraps, as does a cell with no style. Every other style is
					// written as nowrap.
					if (cellstyle == null || cellstyle.getTextStyle() == 0)
					{
						stringbuffer.append("white-space:normal;");
					}
					else
					{
						stringbuffer.append("white-space:nowrap;");
					}

					stringbuffer.append("\">\r\n");

					Hyperlink hyperlink = cellpaintelement.getHyperlink();
					if (hyperlink != null)
					{
						String targetFrame = hyperlink.getTargetFrame();
						if (targetFrame == null)
						{
							targetFrame = "";
						}
					}
					// The value is turned into display text using the style's format, or no format
					// when the cell has no style. It is then escaped, so markup in cell text shows
					// as characters.
					String valueStr = PaintUtil.valueToText(obj,
							cellstyle == null ? null : cellstyle.getFormat());

					valueStr = escapeHtml(valueStr);

					stringbuffer.append(valueStr);

					stringbuffer.append("\r\n</td>\r\n</tr>\r\n");
					stringbuffer.append("</table>\r\n");
				}
				stringbuffer.append("</div>\r\n");
			}
		}

		// Second pass over the same elements for floating items. They come after all cells in the
		// markup, so under absolute positioning they draw above the cells.
		for (int j1 = 0; j1 < elementCount; j1++)
		{
			PaintElement paintelement2 = reportpage.getPaintElement(j1);
			if (paintelement2 instanceof FloatPaintElement)
			{
				FloatPaintElement floatpaintelement = (FloatPaintElement) paintelement2;
				Rectangle2D rectangle2d3 = floatpaintelement.getPaintRectangle();
				FloatElement floatelement = floatpaintelement.getFloatElement();
				Object obj1 = floatelement.getValue();
				Hyperlink hyperlink1 = floatelement.getHyperlink();
				if (hyperlink1 != null)
				{
					String targetFrame = hyperlink1.getTargetFrame();
					if (targetFrame == null)
					{
						targetFrame = "";
					}
				}
				stringbuffer.append("<div style=\"");
				stringbuffer.append("overflow:hidden;");

				stringbuffer.append("position:absolute;");
				// Unlike cells, float positions are not clamped at 0. Width and height get one
				// extra pixel, matching the image size below.
				stringbuffer.append(
						"left:").append(
						(int) (rectangle2d3.getX() + offsetX + rectangle2d.getX())
								+ "px;").toString();
				stringbuffer.append("top:").append(
						(int) (rectangle2d3.getY() + offsetY + rectangle2d.getY())
								+ "px;").toString();
				stringbuffer.append(
						"width:").append(
						(int) (rectangle2d3.getWidth() + 1.0D) + "px;").toString();
				stringbuffer.append(
						"height:").append(
						(int) (rectangle2d3.getHeight() + 1.0D) + "px;")
						.toString();

				Rectangle2D rectangle2d4 = floatpaintelement.getClipRectangle();
				Rectangle2D rectangle2d5 = floatpaintelement.getPaintRectangle();
				// The element is rendered to an ARGB image one pixel larger than its paint
				// rectangle in each direction. A paint rectangle of 120.6 by 40 gives 121 by 41
				// pixels.
				BufferedImage bufferedimage2 = new BufferedImage(
						(int) rectangle2d5.getWidth() + 1,
						(int) rectangle2d5.getHeight() + 1,
						BufferedImage.TYPE_INT_ARGB);
				Graphics2D graphics2d2 = bufferedimage2.createGraphics();
				Rectangle2D.Double double1 = new Rectangle2D.Double(0.0D, 0.0D,
						rectangle2d5.getWidth(), rectangle2d5.getHeight());
				// Image painters get a white fill first, so transparent parts of the picture show
				// white. The fill happens before the clip, so it covers the whole paint area.
				if (obj1 instanceof ImagePainter)
				{
					graphics2d2.setPaint(Color.white);
					GraphHelper.fill(graphics2d2, double1);
				}
				// Painting is clipped to the element's clip rectangle, while the painter is still
				// asked to draw at the full paint size.
				graphics2d2.clip(rectangle2d4);
				if (obj1 instanceof Painter)
				{
					((Painter) obj1).paint(graphics2d2, double1.getWidth(),
							double1.getHeight());
				}
				bufferedimage2.flush();
				graphics2d2.dispose();
				stringbuffer.append("\">");
				// The painted image goes into the div as a PNG data URL, so the page needs no
				// image file beside it.
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				try
				{
					ImageIO.write(bufferedimage2, "png", png);
				}
				catch (IOException e)
				{
					// A PNG write failure aborts the whole page as an IllegalStateException
					// instead of writing an img tag.
					throw new IllegalStateException(e);
				}
				stringbuffer.append("<img src=\"data:image/png;base64,")
						.append(Base64.getEncoder().encodeToString(png.toByteArray()))
						.append("\">");
				stringbuffer.append("</div>");
				if (hyperlink1 != null)
				{
					stringbuffer.append("</a>");
				}
			}
		}

	}

	/**
	 * Turns a background into inline CSS. Null gives an empty string, and a ColorBackground gives
	 * background-color in CSS notation. Any other background is painted onto a width by height
	 * ARGB image and the method returns an empty string, so only color backgrounds show up in the
	 * markup; a zero width or height makes the BufferedImage constructor throw for such
	 * backgrounds.
	 */
	private String backgroundStyle(Background background, int width,
			int height, int k)
	{
		if (background == null)
		{
			return "";
		}
		if (background instanceof ColorBackground)
		{
			return "background-color:"
					+ Utils
							.javaColorToCSSColor(((ColorBackground) background).getColor())
					+ ";";
		}
		BufferedImage bufferedimage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D graphics2d = bufferedimage.createGraphics();
		background.paint(graphics2d, new Rectangle2D.Double(0.0D, 0.0D, width, height));
		bufferedimage.flush();
		graphics2d.dispose();
		return "";
	}

	/**
	 * Builds CSS that shows the image at URL s. An i of 0 gives the AlphaImageLoader filter form,
	 * and any other value gives a background-image rule.
	 */
	private String backgroundImageStyle(String s, int i)
	{
		if (i == 0)
		{
			return "filter:progid:DXImageTransform.Microsoft.AlphaImageLoader(src='"
					+ s + "')";
		}
		else
		{
			return (new StringBuffer()).append("background-image:url(").append(
					s).append(");").toString();
		}
	}

	/**
	 * Escapes HTML special characters and turns each space into &nbsp; so that runs of spaces
	 * survive. CR LF, a lone CR and a lone LF each give one <br>, and null gives an empty string.
	 * For example, "a b\r\nc" becomes "a&nbsp;b<br>c".
	 */
	private static String escapeHtml(String s)
	{
		if (s == null)
		{
			return "";
		}
		char ac[] = s.toCharArray();
		StringBuffer stringbuffer = new StringBuffer();
		for (int i = 0; i < ac.length; i++)
		{
			char c = ac[i];
			if (c == '<')
			{
				stringbuffer.append("&lt;");
			}
			else if (c == ' ')
			{
				stringbuffer.append("&nbsp;");
			}
			else if (c == '>')
			{
				stringbuffer.append("&gt;");
			}
			else if (c == '&')
			{
				stringbuffer.append("&amp;");
			}
			else if (c == '"')
			{
				stringbuffer.append("&quot;");
			}
			else if (c == '\r')
			{
				if (i + 1 < ac.length && ac[i + 1] == '\n')
				{
					i++;
				}
				stringbuffer.append("<br>");
			}
			else if (c == '\n')
			{
				stringbuffer.append("<br>");
			}
			else
			{
				stringbuffer.append(c);
			}
		}

		return stringbuffer.toString();
	}

}
