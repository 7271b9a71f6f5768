/*
 * Serves an image as PNG and traces its dark strokes as VML outline shapes. convertToPng keeps a
 * PNG cache next to the source file (source path plus ".png"), applies an edit command to that
 * cache (crop, single-colour masking or erasing) and streams the cache to the caller. Each edit
 * first copies the cache to a ".png.bak.png" file, which the "cancel" command restores once.
 * convertToVML turns the image into grayscale and then into a black/white mask, and stores each
 * row's dark pixel runs as "start_end" pairs in a Properties map keyed "Y<row>". writeVmlShapes
 * then uses up that map, chaining runs on adjacent rows into VML shape paths that it writes to the
 * given Writer.
 */
package com.hr.test;

import com.hr.io.BinaryIO;
import com.hr.util.Md5;
import com.sun.jimi.core.decoder.gif.GIFDecoder;

import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.OutputStream;
import java.io.Writer;
import java.util.Arrays;
import java.util.Properties;

import javax.imageio.ImageIO;

public class ImageTest
{
    
    /**
     * Returns without writing anything when the source is missing. The branch depends on
     * editcommand and on leftval/topval. A null or empty command re-reads the source. A negative
     * leftval or topval selects "cancel" or "showpng". Otherwise the command edits the existing
     * cache. An unknown command in the negative branch leaves imgbi null, so whatever cache exists
     * is streamed unchanged.
     */
    public static void convertToPng(File imgfile,
                                    String editcommand,
                                    int leftval,
                                    int topval,
                                    int widval,
                                    int heival,
                                    OutputStream out)
            throws Exception
    {
        if (!imgfile.exists())
            return;
        BufferedImage imgbi = null;
        // For "a.jpg" the cache is "a.jpg.png"; every branch ends by streaming this file.
        File targetPng = new File(imgfile.getAbsolutePath() + ".png");
        if (editcommand == null || editcommand.equals(""))
        {
            //直接从源获取
            imgbi = ImageIO.read(imgfile);
        }
        else if (leftval < 0 || topval < 0)
        {
            //编辑命令
            if ("cancel".equals(editcommand))
            {
                //恢复原始图片
                File targetbakPng = new File(imgfile.getAbsolutePath() +
                                             ".png.bak.png");
                // The backup is deleted once read, so a second "cancel" falls back to re-reading
                // the source.
                if (targetbakPng.exists())
                {
                    imgbi = ImageIO.read(targetbakPng);
                    targetbakPng.delete();
                }
                else
                    imgbi = ImageIO.read(imgfile);
            }
            else if ("showpng".equals(editcommand))
            {
                //仅仅显示png图片
                if (!targetPng.exists())
                    imgbi = ImageIO.read(imgfile);
            }
        }
        else
        {
            // Edits read the current cache rather than the source, so successive edits build on
            // each other; the cache must already exist or ImageIO.read throws here.
            BufferedImage cacheimgbi = ImageIO.read(targetPng);
            int width = cacheimgbi.getWidth();
            int height = cacheimgbi.getHeight();
            // The defaults cover the whole image, so commands that do not crop keep the full size
            // in the getSubimage call below.
            int _x = 0, _y = 0, _w = width, _h = height;
            // The backup is overwritten before every edit, so "cancel" can only undo the most
            // recent edit.
            BinaryIO.copy(targetPng.getAbsolutePath(),
                          targetPng.getAbsolutePath() + ".bak.png");
            if ("cutrect".equals(editcommand))
            {
                //裁切图片
                _x = leftval;
                // Crops the rectangle whose top-left corner is (leftval, topval), with size widval
                // × heival.
                _y = topval;
                _w = widval;
                _h = heival;
            }
            else if ("cuttop".equals(editcommand))
            {
                _x = 0;
                // Drops the rows above topval: with height 100 and topval 30, rows 30 to 99 are
                // kept, giving height 70.
                _y = topval;
                _w = width;
                _h = height - topval;
            }
            else if ("cutbottom".equals(editcommand))
            {
                _x = 0;
                _y = 0;
                _w = width;
                // Here topval is the kept height, counted from the top: topval 40 keeps rows 0 to
                // 39.
                _h = topval;
            }
            else if ("cutleft".equals(editcommand))
            {
                _x = leftval;
                _y = 0;
                // Drops the columns left of leftval: with width 200 and leftval 50, columns 50 to
                // 199 are kept.
                _w = width - leftval;
                _h = height;
            }
            else if ("cutright".equals(editcommand))
            {
                _x = 0;
                _y = 0;
                // Here leftval is the kept width, counted from the left edge.
                _w = leftval;
                _h = height;
            }
            else if ("mastercolor".equals(editcommand))
            {
                //容差之内的颜色替换为该点颜色,其他颜色全部替换为白色
                int minx = cacheimgbi.getMinX();
                int miny = cacheimgbi.getMinY();
                // The reference colour is sampled at (leftval, topval), and widval serves as the
                // per-channel tolerance.
                int rgbcolor = cacheimgbi.getRGB(leftval, topval);
                int br = (rgbcolor & 0x00ff0000) >> 16;
                int bg = (rgbcolor & 0x0000ff00) >> 8;
                int bb = (rgbcolor & 0x000000ff);
                int cval = widval;
                // The tolerance never drops below 10: widval 4 becomes 10.
                if (cval < 10)
                    cval = 10;
                for (int i = minx; i < width; i++)
                {
                    for (int j = miny; j < height; j++)
                    {
                        int pixel = cacheimgbi.getRGB(i, j);
                        int r = (pixel & 0x00ff0000) >> 16;
                        int g = (pixel & 0x0000ff00) >> 8;
                        int b = (pixel & 0x000000ff);
                        // With reference (200,50,50) and tolerance 10, pixel (205,45,58) lies
                        // within every channel range and takes the reference colour, while
                        // (215,50,50) falls outside and becomes white with a zero alpha byte.
                        if (!(r >= br - cval &&
                              r <= br + cval &&
                              g >= bg - cval &&
                              g <= bg + cval &&
                              b >= bb - cval &&
                              b <= bb + cval))
                            cacheimgbi.setRGB(i, j, 0x00ffffff);
                        else cacheimgbi.setRGB(i, j, rgbcolor);
                    }
                }
                cacheimgbi.flush();
            }
            else
            {
                // "eraser_rect" erases a widval × heival rectangle; "eraser_8" erases an 8 × 8
                // square, both with top-left corner (leftval, topval).
                int _offset1 = editcommand.indexOf("eraser_");
                if (_offset1 != -1)
                {
                    //橡皮擦编辑工具
                    String typestr = editcommand.substring(_offset1 +
                            "eraser_".length());
                    int wi = 0;
                    int he = 0;
                    if (typestr.equals("rect"))
                    {
                        wi = widval;
                        he = heival;
                    }
                    else
                    {
                        // Any suffix other than "rect" or an integer throws NumberFormatException,
                        // which is outside the try below and reaches the caller.
                        wi = he = Integer.parseInt(typestr);
                    }
                    int[] colors = new int[wi * he];
                    Arrays.fill(colors, 0x00ffffff);
                    try
                    {
                        // A scansize of 0 makes every row read the same first wi entries, which is
                        // enough because all entries are white; a brush running past the image
                        // edge throws, and the exception is only printed.
                        cacheimgbi.setRGB(leftval, topval, wi, he, colors, 0, 0);
                        cacheimgbi.flush();
                    }
                    catch (Exception ex2)
                    {
                        ex2.printStackTrace();
                    }
                }
            }
            try
            {
                // An invalid rectangle (for example cuttop with topval larger than the height,
                // giving a negative height) throws RasterFormatException; the edited image is then
                // kept whole.
                imgbi = cacheimgbi.getSubimage(_x, _y, _w, _h);
            }
            catch (Exception ex1)
            {
                ex1.printStackTrace();
                imgbi = cacheimgbi;
            }
            cacheimgbi = null;
        }
        // imgbi is null only for "showpng" with an existing cache, or for an unknown command in
        // the negative branch; the file on disk is then streamed as it is.
        if (imgbi != null)
            ImageIO.write(imgbi, "PNG", targetPng);
        FileInputStream pngin = null;
        // Failures while streaming, including a cache that was never written, reach the caller, as
        // out may then have received nothing or a partial file.
        try
        {
            pngin = new FileInputStream(targetPng);
            BinaryIO.pump(pngin, out);
            out.flush();
        }
        catch (Exception ex)
        {
            throw ex;
        }
        finally
        {
            // The input stream is closed whether or not streaming failed; out stays open for the
            // caller to close.
            if (pngin != null)
                pngin.close();
        }
        imgbi = null;
    }


    /**
     * fazi scales the black/white threshold. A gray pixel has r = g = b = a, so r²+g²+b² = 3a²,
     * which is compared with fazi·16384. With fazi 3, gray 128 gives 49152, which is not above the
     * limit, so it becomes black, while 129 becomes white.
     */
    public static void convertToVML(File imgfile, Writer _writer, int fazi)
            throws
            Exception
    {
        BufferedImage imgbi = null;
        imgbi = ImageIO.read(imgfile);
        int width = imgbi.getWidth();
        int height = imgbi.getHeight();
        int minx = imgbi.getMinX();
        int miny = imgbi.getMinY();
        // Drawing into a TYPE_INT_RGB copy gives opaque RGB pixels whatever the source image type
        // is.
        BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        bi.createGraphics().drawImage(imgbi, null, 0, 0);
        //重置灰度图
        int pixelRGB = 0x7fffffff;
        // 0x7fffffff marks "no colour seen yet" for the first two distinct colours.
        int beforepixelRGB = 0x7fffffff;
        // The first pixel and the second distinct colour add one each, and every pixel matching
        // neither adds one more, so a count of exactly 2 means the image has exactly two colours.
        int pixelRGBCount = 0;
        for (int i = minx; i < width; i++)
        {
            for (int j = miny; j < height; j++)
            {
                int pixel = bi.getRGB(i, j);
                int r = (pixel & 0x00ff0000) >> 16;
                int g = (pixel & 0x0000ff00) >> 8;
                int b = (pixel & 0x000000ff);
                // Weighted luminance in percent: pure red (255,0,0) gives 76.
                int average = (r * 30 + g * 59 + b * 11) / 100;
                int gray = 0xff000000 | (average << 16) | (average << 8) | average;
                if (pixelRGB == 0x7fffffff)
                {
                    pixelRGB = pixel;
                    pixelRGBCount++;
                }
                else
                {
                    if (pixelRGB == pixel)
                    {}
                    else if (beforepixelRGB == 0x7fffffff)
                    {
                        beforepixelRGB = pixel;
                        pixelRGBCount++;
                    }
                    else if (beforepixelRGB == pixel)
                    {}
                    else
                    {
                        pixelRGBCount++;
                    }
                }
                bi.setRGB(i, j, gray);
            }
        }
        // A two-colour image always uses fazi 3, which puts the cut at gray 128 whatever the
        // caller passed.
        if (pixelRGBCount == 2)
        {
            fazi = 3;
        }
        // The same variables are reused to find the stroke colour in the original image;
        // 0xffffffff now means "not sampled".
        pixelRGB = 0xffffffff;
        beforepixelRGB = 0xffffffff;
        pixelRGBCount = 0;
        //分析每一行像素坐标
        int middleval = fazi * 128 * 128;
        // The bounding box starts inverted so that the first dark pixel sets it; beginy keeps the
        // first dark row because rows are scanned from the top.
        int beginx = width;
        int endx = -1;
        int beginy = -1;
        int endy = -1;
        Properties pixcache = new Properties();
        for (int yoffset = miny; yoffset < height; yoffset++)
        {
            int beforexoffset = -1;
            int xoffsetmove = -1;
            String rowpixinfo = "";
            for (int xoffset = minx; xoffset < width; xoffset++)
            {
                int pixel = bi.getRGB(xoffset, yoffset);
                int r = (pixel & 0x00ff0000) >> 16;
                int g = (pixel & 0x0000ff00) >> 8;
                int b = (pixel & 0x000000ff);
                int tmp = r * r + g * g + b * b;
                // bi is rewritten as the mask: opaque black for dark pixels and white with a zero
                // alpha byte for the rest.
                bi.setRGB(xoffset, yoffset, tmp > middleval ? 0x00ffffff :
                          0xff000000);
                if (tmp <= middleval)
                {
                    beginx = Math.min(xoffset, beginx);
                    endx = Math.max(endx, xoffset);
                    beginy = beginy == -1 ? yoffset : beginy;
                    endy = Math.max(endy, yoffset);
                    // beforexoffset holds the start of the current run and xoffsetmove its last
                    // dark x. Dark pixels at 3, 4, 5 and 9 close "3_5" when the gap is found, and
                    // "9_9" is closed after the row.
                    if (beforexoffset == -1)
                    {
                        xoffsetmove = xoffset;
                        beforexoffset = xoffset;
                    }
                    else if (xoffsetmove + 1 != xoffset)
                    {
                        rowpixinfo +=
                                "," + beforexoffset + "_" + xoffsetmove;
                        xoffsetmove = xoffset;
                        beforexoffset = xoffset;
                    }
                    else
                    {
                        // Only pixels that extend a run are sampled. The colour is settled once
                        // the same original colour has been seen 3 samples in a row; a different
                        // colour restarts the count at 1.
                        if (pixelRGBCount < 3)
                        {
                            int __pixelRGB = imgbi.getRGB(xoffset, yoffset);
                            if (pixelRGB == 0xffffffff)
                            {
                                pixelRGB = __pixelRGB;
                            }
                            else
                            {
                                if (__pixelRGB == pixelRGB)
                                {}
                                else
                                {
                                    pixelRGB = __pixelRGB;
                                    pixelRGBCount = 0;
                                }
                            }
                            pixelRGBCount++;
                        }
                        xoffsetmove = xoffset;
                    }
                }
            }
            if (beforexoffset != -1)
            {
                rowpixinfo += "," + beforexoffset + "_" + xoffsetmove;
                // substring(1) drops the leading comma; rows with no dark pixel get no key at all.
                pixcache.setProperty("Y" + yoffset, rowpixinfo.substring(1));
            }
        }
        String colorHex = "#000000";
        // The colour stays #000000 when nothing was sampled or when the sampled colour was opaque
        // white.
        if (pixelRGB != 0xffffffff)
        {
            int r = (pixelRGB & 0x00ff0000) >> 16;
            int g = (pixelRGB & 0x0000ff00) >> 8;
            int b = (pixelRGB & 0x000000ff);
            //编译vml模版
            String rhex = Integer.toHexString(r);
            String ghex = Integer.toHexString(g);
            String bhex = Integer.toHexString(b);
            // Each channel is padded to two hex digits: 10 becomes "0a", so (10,0,255) gives
            // "#0a00ff".
            colorHex = ("#" + (rhex.length() < 2 ? "0" + rhex : rhex) +
                                 (ghex.length() < 2 ? "0" + ghex : ghex) +
                                 (bhex.length() < 2 ? "0" + bhex : bhex));
        }
        writeVmlShapes(beginx, beginy, endx, endy, pixcache, colorHex, _writer);
    }

    /**
     * Wraps the shapes in an HTML page that declares the v namespace prefix and the VML behaviour
     * style that v: elements need.
     */
    private static void writeSignPage(int beginx, int beginy, int endx,
                                      int endy, Properties pixcache,
                                      String colorHex, Writer _writer) throws
            Exception
    {
        //输出vml到测试页
        FileWriter writeop = new FileWriter("c:/testsign.htm");
        writeop
                .write(
                        "<html><head><title>图片签名转VML_算法2</title><style>v\\:*{behavior: url(#default#VML);}</style></head><body>");
        writeop.write("<" + "?xml:namespace prefix = v />");
        writeVmlShapes(beginx, beginy, endx, endy, pixcache, colorHex,
                       new FileWriter("c:/testsign.htm"));
        writeop.write("</body></html>");
        writeop.flush();
        writeop.close();
    }

    /**
     * Each pass of the outer loop builds one shape. It starts at the top-most run still stored,
     * then on each following row joins at most one run that touches the chain's last run, and
     * stores the runs it did not join back for later passes. The loop ends only when every row key
     * has been removed.
     */
    private static void writeVmlShapes(int beginx, int beginy, int endx,
                                       int endy,
                                       Properties pixcache, String colorHex,
                                       Writer _writer) throws Exception
    {
        BufferedWriter writeop = new BufferedWriter(_writer);
        while (!pixcache.isEmpty())
        {
            int beforeY = -1;
            int beforetstart = -1;
            int beforetend = -1;
            //编译vml数据
            String mstr = null;
            //m2,2 l2,2,1,2
            StringBuffer lbuffer = new StringBuffer();
            for (int yoffset = beginy; yoffset <= endy; yoffset++)
            {
                String key = "Y" + yoffset;
                String pixval = pixcache.getProperty(key);
                if (pixval == null)
                {
                    continue;
                }
                // The row's stored runs are passed to Md5.split with a comma to get "start_end"
                // items.
                String[] xoffseinfo = Md5.split(pixval, ",");
                int xoffseinfoLen = xoffseinfo.length;
                String newpixval = null;
                for (int i = 0; i < xoffseinfoLen; i++)
                {
                    int _offset = xoffseinfo[i].indexOf("_");
                    int start = Integer.parseInt(xoffseinfo[i].substring(0,
                            _offset));
                    int end = Integer.parseInt(xoffseinfo[i]
                                               .substring(_offset + 1));
                    // The first run of a pass becomes the path's start point ("m") and its first
                    // line end.
                    if (beforetstart == -1)
                    {
                        beforeY = yoffset;
                        beforetstart = start;
                        beforetend = end;
                        mstr = start + "," + yoffset;
                        lbuffer.append(end + "," + yoffset);
                    }
                    else
                    {
                        // A run joins only on the next row and only when it overlaps the last run
                        // or touches it within one pixel: after 3..5, the run 6..8 joins (6 ≤ 5+1)
                        // but 7..8 does not. After one join beforeY equals this row, so no second
                        // run of the same row can join.
                        if (beforeY + 1 == yoffset &&
                            end >= beforetstart - 1 &&
                            start <= beforetend + 1)
                        {
                            if (start == beforetstart && end == beforetend)
                            {
                                lbuffer.append("," + start + "," + yoffset +
                                               "," + end + "," + yoffset);
                            }
                            else
                            {
                                // The connector goes from the previous row to the new run's end
                                // when the new run ends further left, otherwise to its start or
                                // the previous end on this row, before the new span is drawn.
                                if (end < beforetend)
                                {
                                    if (end < beforetstart)
                                    {
                                        lbuffer.append("," + beforetstart + "," +
                                                beforeY + "," + end + "," +
                                                yoffset + "");
                                    }
                                    else
                                    {
                                        lbuffer.append("," + end + "," +
                                                beforeY + "," + end + "," +
                                                yoffset + "");
                                    }
                                }
                                else
                                {
                                    if (start > beforetend)
                                    {
                                        lbuffer.append("," + start + "," +
                                                yoffset + "");
                                    }
                                    else
                                    {
                                        lbuffer.append("," + beforetend + "," +
                                                yoffset + "");
                                    }
                                }
                                // A one-pixel run adds no horizontal segment.
                                if (start != end)
                                    lbuffer.append("," + start + "," +
                                            yoffset + "," + end + "," +
                                            yoffset);
                            }
                            beforeY = yoffset;
                            beforetstart = start;
                            beforetend = end;
                        }
                        else
                        {
                            newpixval = newpixval == null ? xoffseinfo[i] :
                                    newpixval + "," + xoffseinfo[i];
                        }
                    }
                }
                // Removing a key only once all its runs have been used is what finally empties the
                // map and ends the outer loop.
                if (newpixval == null)
                    pixcache.remove(key);
                else
                    pixcache.setProperty(key, newpixval);
            }
            if (mstr != null)
            {
                String estr = lbuffer.toString();
                // A lone run 2..5 on row 2 gives "m2,2 l5,2".
                String offsetpix = "m" + mstr + " l" +
                                   estr;
                // A lone one-pixel run gives start and line strings that are equal, such as "m4,7
                // l4,7"; it has nothing to draw, so no shape is written.
                if (mstr.equals(estr))
                    continue;
                // coordsize equals the 10 × 10 box, so path units map to pixels one to one.
                String vmlshape =
                        "<v:shape style='position:relative;LEFT:0;TOP:0;HEIGHT:10;WIDTH:10;' coordsize='10,10' " +
                        "strokeweight='1px' strokecolor='" +
                        colorHex + "' " +
                        "path='" + offsetpix + " e' Filled='f'/>";
                writeop.newLine();
                writeop.write(vmlshape, 0, vmlshape.length());
                // The writer is flushed after each shape but never closed here; _writer stays with
                // the caller.
                writeop.flush();
            }
        }
    }

    public static void main(String[] args) throws Exception
    {
        ImageTest test = new ImageTest();
        long l = System.currentTimeMillis();
        GIFDecoder dd=null;
        System.out.println("ok>" + (System.currentTimeMillis() - l));
    }

}
