/*
 * Keeps an application's images in two columns of its row in the developing-app table: an XML
 * index in fieldDisplayXml and a zip of the image files in the ExecClass blob. parseDirImages
 * reloads the stored index through selectAppImgxml and parseImagesXML, renames images not yet
 * indexed, rewrites the index and zips the directory back into the row. findImg goes the other
 * way, downloading and unpacking that zip when a requested image is missing locally. The fields
 * are shared state filled by these calls, so parseImagesXML parses whatever selectAppImgxml last
 * loaded.
 */
package com.hr.plat.common;

import com.hr.io.FileUtility;
import com.hr.myfolder.ZipUtil;
import com.hr.plat.strus.CommonParm;
import com.hr.util.BaseDataOP;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.MyHash;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class ImageLib extends BaseDataOP
{
    private String fieldDisplayXml = null;
    /**
     * Index rebuilt by parseImagesXML: key savename + ".up" gives the uploaded name, and key name
     * + ".save" gives the stored file name.
     */
    private MyHash imageNameMap = null;
    private String imageLibName = null;
    

    public ImageLib(Object pool)
    {
        super(pool);
    }

    public String getImageLibName()
    {
        return imageLibName;
    }

    /**
     * Doubles each single quote so the value stays inside the quoted SQL literal, e.g. a'b becomes
     * a''b; null is returned as is.
     */
    private static String escapeSql(String value)
    {
        return value == null ? value : value.replaceAll("'", "''");
    }

    public void selectAppImgxml(String appId)
    {
        String tabName = CommonParm.getDevelopingDataListAppTab();
        String[][] temp = this
                .queryRowAndCol("select title,fieldDisplayXml from " + tabName
                        + " where id='" + escapeSql(appId) + "'");
        // Only the first returned row is used; when no row matches, both fields keep whatever an
        // earlier call left in them.
        int len = temp == null ? 0 : temp.length;
        if (len > 0)
        {
            imageLibName = temp[0][0];
            fieldDisplayXml = temp[0][1];
        }
    }

    /**
     * Returns whether imgid exists in imgdirpath after trying to restore it: the ExecClass blob is
     * written to <appId>.zip in that directory, unzipped in place, and the zip is then deleted.
     * Failures in the download or unzip are swallowed, so the caller learns the outcome only from
     * the return value.
     */
    public boolean findImg(String imgdirpath, String appId, String imgid)
    {
        File imgfile = new File(imgdirpath, imgid);
        if (!imgfile.exists())
        {
            File zipFile = new File(imgdirpath, appId + ".zip");
            try
            {
                String tabName = CommonParm.getDevelopingDataListAppTab();
                this.getBlobToFile("select ExecClass from " + tabName
                        + " where id='" + escapeSql(appId) + "'", zipFile.getAbsolutePath());
                ZipUtil zip = new ZipUtil();
                zip.unzip(zipFile.getAbsolutePath(), imgdirpath);
            } catch (Exception ex)
            {
            }
            // Runs whether or not the download worked, so the temporary zip is removed in both
            // cases.
            zipFile.delete();
        }
        return imgfile.exists();
    }

    /**
     * Re-indexes every image in imgdirpath for appId. It then writes the new index to the
     * fieldDisplayXml CLOB and the zipped images to the ExecClass blob of the same row. The stored
     * index must be loaded first so that files already saved keep their upload names.
     */
    public void parseDirImages(String imgdirpath, String appId)
    {
        String tabName = CommonParm.getDevelopingDataListAppTab();
        selectAppImgxml(appId);
        parseImagesXML();
        File dirfile = new File(imgdirpath);
        // The suffix test runs on the lower-cased name, so PHOTO.JPG is taken, while .jpeg or .png
        // files are neither indexed nor zipped.
        File[] imageFiles = dirfile.listFiles(new FileFilter()
                {
                        public boolean accept(File pathname)
                        {
                            String imgname = pathname.getName();
                            imgname = imgname.toLowerCase();
                            return imgname.endsWith(".gif")
                                    || imgname.endsWith(".jpg");
                        }
                    });
        StringBuffer xml = new StringBuffer();
        xml.append("<root>");
        int imageFilesLen = imageFiles == null ? 0 : imageFiles.length;
        String[] imagespaths = new String[imageFilesLen];
        for (int i = 0; i < imageFilesLen; i++)
        {
            File imgfile = imageFiles[i];
            String imgName = imgfile.getName();
            // A non-empty value means this file name is already a stored name in the old index, so
            // the file keeps its recorded upload name and is not renamed.
            String upfileName = imageNameMap.get(imgName + ".up");
            if (!upfileName.equals(""))
            {
                xml.append(buildImageXML(upfileName, imgfile));
                imagespaths[i] = imgfile.getAbsolutePath();
            } else
            {
                // A new file gets a timestamp name plus its loop index, e.g. the third file a.JPG
                // becomes <yyyyMMddHHmmss>_2.JPG. The index keeps names in one run distinct, and
                // the extension keeps its original case.
                String extname = imgName.substring(imgName.lastIndexOf(".") + 1);
                String newimgname = Md5.date("yyyyMMddHHmmss") + "_" + i + "."
                        + extname;
                File newimgfile = new File(dirfile, newimgname);
                imgfile.renameTo(newimgfile);
                xml.append(buildImageXML(imgName, newimgfile));
                imagespaths[i] = newimgfile.getAbsolutePath();
            }
        }
        xml.append("</root>");
        // The index is rebuilt only from files now on disk, so entries whose file has gone drop
        // out.
        fieldDisplayXml = xml.toString();
        this.UpdateClob("where id='" + escapeSql(appId) + "'", tabName, "fieldDisplayXml",
                fieldDisplayXml);
        ZipUtil zip = new ZipUtil();
        File zipFile = new File(dirfile, appId + ".zip");
        // Every listed image, renamed or kept, goes into the zip that replaces the stored blob.
        zip.zip(zipFile.getAbsolutePath(), imagespaths);
        if (zipFile.exists())
        {
            FileInputStream in = null;
            try
            {
                in = new FileInputStream(zipFile);
                this.UpdateBlob("where id='" + escapeSql(appId) + "'", tabName,
                        "ExecClass", in);
            } catch (Exception ex)
            {
            } finally
            {
                try
                {
                    in.close();
                } catch (Exception ex)
                {
                }
            }
            // Removes the local zip once it has been uploaded or the upload has failed.
            zipFile.delete();
        }
    }

    public String buildImageXML(String name, File image)
    {
        StringBuffer xml = new StringBuffer();
        if (image.exists())
        {
            xml.append("<file>");
            xml.append("<name><![CDATA[" + name + "]]></name>");
            xml.append("<savename><![CDATA[" + image.getName()
                    + "]]></savename>");
            xml.append("<datestr><![CDATA["
                    + Md5.formatDate(image.lastModified(),
                            "yyyy-MM-dd HH:mm:ss") + "]]></datestr>");
            xml.append("<filesize><![CDATA[" + image.length()
                    + "]]></filesize>");
            xml.append("</file>");
        }
        return xml.toString();
    }

    /**
     * Parses fieldDisplayXml into rows of [name, savename, datestr, filesize] and fills
     * imageNameMap from them. The map is reset before anything else, so an empty index leaves it
     * empty and the method returns null. A parse error is logged, and the method then returns null
     * or the rows filled so far.
     */
    public String[][] parseImagesXML()
    {
        imageNameMap = new MyHash();
        if (fieldDisplayXml == null || fieldDisplayXml.trim().equals(""))
            return null;
        InputStream in = null;
        String xmlstr = fieldDisplayXml;
        String[][] fileinfos = null;
        try
        {
            // Drops any XML declaration so that the bytes, re-encoded as UTF-8 below, cannot
            // conflict with a declared encoding.
            int offset = xmlstr.indexOf("?>");
            if (offset != -1)
            {
                xmlstr = xmlstr.substring(offset + 2);
            }
            in = new ByteArrayInputStream(xmlstr.getBytes("UTF-8"));
            SAXBuilder saxBuilder = new SAXBuilder();
            // keep external entities from being resolved
            saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            Document doc = saxBuilder.build(in);
            Element rootEl = doc.getRootElement();
            List files = rootEl.getChildren("file");
            int filesLen = files == null ? 0 : files.size();
            fileinfos = new String[filesLen][4];
            for (int i = 0; i < filesLen; i++)
            {
                Element fileEl = (Element) files.get(i);
                fileinfos[i][0] = fileEl.getChildTextTrim("name");
                fileinfos[i][1] = fileEl.getChildTextTrim("savename");
                fileinfos[i][2] = fileEl.getChildTextTrim("datestr");
                fileinfos[i][3] = fileEl.getChildTextTrim("filesize");
                // When two entries share a name, the later entry overwrites the earlier one in the
                // map.
                imageNameMap.set(fileinfos[i][1] + ".up", fileinfos[i][0]);
                imageNameMap.set(fileinfos[i][0] + ".save", fileinfos[i][1]);
            }
        } catch (Exception ex)
        {
            Log.error(ex);
            ex.printStackTrace();
        } finally
        {
            try
            {
                if (in != null)
                {
                    in.close();
                }
            } catch (Exception ex)
            {
            }
        }
        return fileinfos;
    }
    
    /**
     * Manual round trip against table ZZZ: it recreates row 1, then stores a text file as a CLOB
     * and a binary file as a BLOB. Finally it reads the BLOB back to a file named after the source
     * path with "-" and the file name appended.
     */
    public static void main(String[] args) throws Exception {
        ImageLib imagelib = new ImageLib(null);
        imagelib.ExecSql("delete from ZZZ");
        imagelib.ExecSql("insert into ZZZ(id,name)values(1,'test"+
        Md5.date("yyyy-MM-dd HH:mm:ss") + "')");
        String clobval = FileUtility.loadFileAsString(new File("c:/aaa.txt")); 
        imagelib.UpdateClob("where id=1", "ZZZ", "clobval", clobval);
        File blobFile = new File("c:/核钉第一章3.doc");
        FileInputStream in = new FileInputStream(blobFile);
        imagelib.UpdateBlob("where id=1", "ZZZ", "blobval", in);
        imagelib.getBlobToFile("select blobval from ZZZ where id=1", blobFile.getAbsolutePath()+"-"+blobFile.getName());
        
    }
}
