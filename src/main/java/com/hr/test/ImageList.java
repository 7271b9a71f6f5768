/*
 * Builds thumbnail HTML for an image gallery. execTest lists a fixed directory, measures each file
 * with ImageIcon and fills imageInfo rows of relative path, title, description, height and width.
 * setImageInfo turns those rows into three fragments, read back through the getters: anchors
 * holding scaled img tags, title divs and description divs. Those getters need setImageInfo to
 * have run first, since the buffers start as null.
 */
package com.hr.test;

import com.hr.basic.Parm;
import com.hr.util.IncString;

import java.io.File;

import javax.swing.ImageIcon;

/**
 * 图片文件处理
 */
public class ImageList {
	private StringBuffer imageList=null;
	private StringBuffer titleStr=null;
	private StringBuffer descriptionStr=null;
	private String[][] imageInfo=null;
	private boolean haveNextPage=false;
	
	public static void main(String[] args){
	}
	public String getImageList(){
		return this.imageList.toString();
	}
	public String getTitleStr(){
		return this.titleStr.toString();
	}
	public String getDescriptionStr(){
		return this.descriptionStr.toString();
	}
	public boolean getHaveNextPage(){
		return this.haveNextPage;
	}
	public void execTest(){
		String path=new StringBuffer().append("D:").append(Parm.fgh())
		.append("1webserver").append(Parm.fgh())
		.append("webapps").append(Parm.fgh())
		.append("ROOT").append(Parm.fgh())
		.append("imagelist").append(Parm.fgh())
		.append("images").toString();
		File f=new File(path);
		String[] flist=f.list();
		if(flist==null){
			flist=new String[0];
		}
		imageInfo=new String[flist.length][5];
		for(int i=0;i<flist.length;i++){
			String filename=flist[i];
		    ImageIcon imgicon=new ImageIcon(new StringBuffer().append(path).append(Parm.fgh()).append(filename).toString());
			filename=new StringBuffer().append("images").append(Parm.fgh()).append(filename).toString();
		    int h=imgicon.getIconHeight();
		    int w=imgicon.getIconWidth();
		    imageInfo[i][0]=filename;
		    imageInfo[i][1]			=new StringBuffer().append(filename).append("  title").append(i).toString();
		    imageInfo[i][2]			=new StringBuffer().append(filename).append("  description").append(i).toString();
		    imageInfo[i][3]			=new StringBuffer().append("").append(h).toString();
		    imageInfo[i][4]			=new StringBuffer().append("").append(w).toString();
		}
		this.setImageInfo();
	}
	
	/**
	 * Fits the image into a tabwidth by tabheight box keeping its aspect ratio and returns
	 * {width,height}; an image smaller than the box on both sides keeps its own size. A 400x200
	 * image in a 100x100 box: temp 0.5, width 200 at full height is too wide, so it becomes
	 * 100x50.
	 */
	public int[] formatImg(int tabwidth,int tabheight,String imgFile){
		double h1;
		double w1;
	    ImageIcon imgicon=new ImageIcon(imgFile);
	    int h=imgicon.getIconHeight();
	    int w=imgicon.getIconWidth();
		double temp=h*1.0/(w);
		h1=tabheight;
		w1=(h1/temp);
		if(w1>tabwidth){
			w1=tabwidth;
			h1=w1*temp;
		}
		
		if(h<tabheight&&w<tabwidth){
			h1=h;
			w1=w;
		} 	
		return new int[]{(int)w1,(int)h1};
	}
	
	public void setImageInfo(){
		this.imageList=new StringBuffer();
		this.titleStr=new StringBuffer();
		this.descriptionStr=new StringBuffer();
		String filename="";
		String title="";
		String description="";
		int h=0;
		int w=0;
		int imglen=this.imageInfo.length;
		// More than five images means the later ones start hidden, so a next page exists.
		if(imglen>5){
			this.haveNextPage=true;
		}
		
		for(int i=0;i<imglen;i++){
			filename=this.imageInfo[i][0];
			title=this.imageInfo[i][1];
			description=this.imageInfo[i][2];
			h=IncString.formatNull(this.imageInfo[i][3],0);
			w=IncString.formatNull(this.imageInfo[i][4],0);
			// Same fitting as formatImg, with a fixed 100x100 box.
			double temp=h*1.0/(w);
			double h1=100;
			double w1=(h1/temp);
			if(w1>100){
				w1=100;
				h1=w1*temp;
			}
			if(h<100&&w<100){
				h1=h;
				w1=w;
			} 
			this.titleStr.append(new StringBuffer().append("<div>").append(title).append("</div>").toString());
			this.descriptionStr.append(new StringBuffer().append("<div>").append(description).append("</div>").toString());
			// Ids step by 100, giving imgbox_0, imgbox_100 and so on; fp_ShowImg receives this
			// element with the unscaled width, height and the index.
			String idvalue=new StringBuffer().append("imgbox_").append(i*100).toString();
			// The anchor tag is left open here so its style and closing bracket can depend on the
			// index.
			this.imageList.append(new StringBuffer().append("<a target=\"_self\" href=\"Javascript:fp_ShowImg(document['").append(idvalue).append("'],'").append(w).append("','").append(h).append("','6216',").append(i).append(");\"").toString());
			// Only the first five anchors are visible; from index 5 on they are written with
			// display:none.
			if(i>=5){
				this.imageList.append(" style=\"display:none;width:100px;\">");
			}else{
				this.imageList.append(" style=\"width:100px;\">");
			}
			
			
			this.imageList.append(new StringBuffer()
			.append(" <img  border=\"0\" src=\"").append(filename).append("\"  lowsrc=\"").append(filename).append("\""
			+" id=\"").append(idvalue).append("\" name=\"").append(idvalue).append("\""
			+" width=\"").append((int)w1).append("\" height=\"").append((int)h1).append("\" title=\"bbbb\" align=\"absmiddle\" />"
			+" </a> &nbsp;").toString()
			);
		}
	}
}
