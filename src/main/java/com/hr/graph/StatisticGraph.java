package com.hr.graph;

/**
 * Builds an HTML fragment that draws a bar, line or pie chart in the browser with VML through the
 * shared script object ct1. The data reaches the script as delimited strings, so Java-side
 * formatting and script-side parsing must stay in step.
 */
public class StatisticGraph {
	private String type=null;       //图表类型：bar,lines,pie
	private String showVal="t";     //是否显示数据
	private String vname=null;      //Y轴显示名称
	private String xname=null;      //X轴显示名称
	private String title=null;      //标题
	private int width=0;            //图表宽度，单位像素
	private int height=0;           //图表高度，单位像素
	private String background=null; //背景色
	/**
	 * Only the first build of an instance includes the ct1 definition; later fragments assume it
	 * is already on the page.
	 */
	private boolean isAppendGlobalScript=true;
	
	//根据一统计列调用script，返回图表所需要的HTML及JAVASCRIPT脚本，type为统计图类型bar lines pie (柱图，线图，饼图)
	public String build(StatisticCategory sc) throws Exception{
		return build(new StatisticCategory[]{sc});
	}
	
	//根据多统计列调用script，返回图表所需要的HTML及JAVASCRIPT脚本,type为统计图类型bar lines pie (柱图，线图，饼图)
	public String build(StatisticCategory[] sc) throws Exception{
		if(sc==null || sc.length==0)throw new Exception("请输入正确的统计元数!");
		if(type==null)throw new Exception("未指定统计图类型：bar lines pie(柱图，线图，饼图)");
		int len=sc.length;
		
		StringBuffer html=new StringBuffer();	
		
		/* 生成JavaScript代码*/
		String colorgc = null;		// 颜色列表
		String hrefs = null;
		String targets = null;
		// Clears the flag so a second chart from the same instance does not redefine ct1 and its
		// globals. Set it back to true when the fragment goes onto a fresh page.
		if(isAppendGlobalScript){
			html.append(getGlobalScriptHTML());
			isAppendGlobalScript=false;
		}
		 
		html.append("<script>");
		// The first argument is the data table: rows split on ';', cells on ','. Row 0 is a
		// leading label plus the element names; each later row is a category name followed by its
		// values, e.g. "label,A,B;one,210,120;two,410,320".
		html.append("document.write(ct1.draw(\"");
		
		// Fills the top-left cell of the header row; the script skips cell 0 of row 0.
		html.append("示例科技");
		StatisticCategory category;		// 统计列
		StatisticElement[] elements;	// 统计元
		StatisticElement element;
		// 统计列
		for(int i=0;i<len;i++){
			category=sc[i];
			elements=category.getElements();
			// 统计元
			int j=0;
			// Legend names come only from the first category, so every category is expected to
			// list its elements in the same order and number.
			if(i==0){
				for(j=0;j<elements.length;j++){
					element=elements[j];
					html.append(",");
					html.append(escapeScript(cell(element.getName())));
				}
			}
			// 列名
			html.append(";");
			// cell swaps ',' and ';' for control characters that the script's esc turns back, so
			// a name containing either keeps the later cells of the table in place.
			html.append(escapeScript(cell(category.getName())));
			// 统计元数据
			for(j=0;j<elements.length;j++){
				element=elements[j];
	
				html.append(",");
				double val = element.getValue();
				// Whole values are written without a fraction: 210.0 becomes "210", 12.5 stays
				// "12.5". A value beyond the int range fails the equality and is written in plain
				// digits, e.g. "3000000000".
				if (val == (int)val) html.append((int)val);
				else html.append(Double.isNaN(val) || Double.isInfinite(val) ? String.valueOf(val) : java.math.BigDecimal.valueOf(val).toPlainString());
	
				// 保存统计元属性
				if(i == 0){
					if (element.getColor() != null){
						colorgc = colorgc == null ? element.getColor() : colorgc+","+element.getColor();
					}
	
					// Hrefs and targets are collected for every element of every category,
					// category by category. The script reads them by position through _index,
					// which it advances in that same order. A null value is concatenated as the
					// text "null".
					hrefs = hrefs == null ? cell(element.getHref()) : hrefs+","+cell(element.getHref());
					targets = targets == null ? cell(element.getTarget()) : targets+","+cell(element.getTarget());
				}else {
					hrefs = hrefs == null ? cell(element.getHref()) : hrefs+","+cell(element.getHref());
					targets = targets == null ? cell(element.getTarget()) : targets+","+cell(element.getTarget());
				}
			}
		}
	  
		html.append("\"");	
		html.append(",");
		html.append("\"");		
		// Options are "key:value" pairs joined by ';'. The script's getCss lowercases this string,
		// removes spaces and turns '=' into ':', so titles and axis names show that way. A ';'
		// inside a value ends that value early.
		html.append("type:"+escapeScript(type));
		if(showVal!=null) html.append(";showVal:"+escapeScript(showVal)); 
		if(vname!=null) html.append(";vname:"+escapeScript(vname)); 
		if(xname!=null) html.append(";xname:"+escapeScript(xname)); 
		if(title!=null) html.append(";title:"+escapeScript(title));
		if(background!=null) html.append(";background:"+escapeScript(background));
		// Zero or negative leaves the size out. The script then uses 500 by 300, and draws nothing
		// if either side is under 150.
		if(width>0)html.append(";width:"+width);
		if(height>0)html.append(";height:"+height);
		html.append("\"");		
		//颜色参数
		html.append(",");	
		// With no colours, escapeScript yields "null", which draw treats as no colours, so ct1.ac
		// is kept. ct1 is shared, so colours set by an earlier chart on the page stay in effect.
		html.append("\""+escapeScript(colorgc)+"\"");
		// 超链接，打开目标
		html.append(",");	
		html.append("\""+escapeScript(hrefs)+"\"");
		html.append(",");	
		html.append("\""+escapeScript(targets)+"\"");
		html.append("));");
		html.append("</script>");

		return html.toString();
	}

	private static String cell(String s){
		return s==null ? null : s.replace(',', '\u0001').replace(';', '\u0002');
	}

	private static String escapeScript(String s){
		if(s==null) return "null";
		StringBuffer sb=new StringBuffer(s.length());
		for(int i=0;i<s.length();i++){
			char c=s.charAt(i);
			switch(c){
				case '\\': sb.append("\\\\"); break;
				case '"': sb.append("\\\""); break;
				case '\'': sb.append("\\'"); break;
				case '\r': sb.append("\\r"); break;
				case '\n': sb.append("\\n"); break;
				case '<': sb.append("\\u003c"); break;
				case '>': sb.append("\\u003e"); break;
				case '&': sb.append("\\u0026"); break;
				case '\u2028': sb.append("\\u2028"); break;
				case '\u2029': sb.append("\\u2029"); break;
				case '\u0001': sb.append("\\u0001"); break;
				case '\u0002': sb.append("\\u0002"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	//测试,type为统计图类型bar lines pie (柱图，线图，饼图) 
	public String test(String type){
		try{
		
			this.setTitle("档案查阅统计(人次)");
			StatisticCategory sc1=new StatisticCategory();
			sc1.setName("一");
			StatisticElement[] sc1es=new StatisticElement[5];	
			sc1es[0]=new StatisticElement("编史修志",210.0);
			sc1es[1]=new StatisticElement("工作查考",120.0);
			sc1es[2]=new StatisticElement("学术研究",310.0);
			sc1es[3]=new StatisticElement("经济建设",333.0);
			sc1es[4]=new StatisticElement("其它情况",199.0);
			sc1.setElements(sc1es);
			
			StatisticCategory sc2=new StatisticCategory();
			sc2.setName("二");
			StatisticElement[] sc2es=new StatisticElement[5];	
			sc2es[0]=new StatisticElement("编史修志",410.0);
			sc2es[1]=new StatisticElement("工作查考",320.0);
			sc2es[2]=new StatisticElement("学术研究",510.0);
			sc2es[3]=new StatisticElement("经济建设",533.0);
			sc2es[4]=new StatisticElement("其它",399.0);
			sc2.setElements(sc2es);
			
			StatisticCategory sc3=new StatisticCategory();
			sc3.setName("三");
			StatisticElement[] sc3es=new StatisticElement[5];	
			sc3es[0]=new StatisticElement("编史修志",310.0);
			sc3es[1]=new StatisticElement("工作查考",220.0);
			sc3es[2]=new StatisticElement("学术研究",610.0);
			sc3es[3]=new StatisticElement("经济建设",433.0);
			sc3es[4]=new StatisticElement("其它",699.0);
			sc3.setElements(sc3es);
			
			this.setType(type);//bar lines pie(柱图，线图，饼图)
			return this.build(new StatisticCategory[]{sc1,sc2,sc3});
		}catch(Exception ex){
			return null;
		}
	}
	
	public static void main(String[] args) throws Exception {
		StatisticGraph sg=new StatisticGraph();
		sg.test("bar");
		sg.test("lines");
		sg.test("pie");
	}
	
	// 获取全局脚本	
	public String getGlobalScriptHTML(){
		StringBuffer scripthtml = new StringBuffer();
		String brstr = "\r\n";
		
		scripthtml.append("<script>"+brstr);
		scripthtml.append(brstr+"var _index=0;"+brstr); //统计元计数器，用于取对应的超链接和打开目标
		
		scripthtml.append("var hrefarry,targetarry;"+brstr);
		
		scripthtml.append("var ct1=new ct();"+brstr);
			
		scripthtml.append(brstr+"function ct(){"+brstr);
		// The default palette covers five elements; element j is filled with ac[j-1].
		scripthtml.append("    this.ac=\"green,yellow,red,blue,gray\".split(\",\");"+brstr);
		
		scripthtml.append("    this.getCss=function(css,k,df){"+brstr);	//获取图表属性
		scripthtml.append("        if(css==null)"+brstr);
		scripthtml.append("            return def==null ? \"\" : df;"+brstr);
		// Finds "key:value" up to the next ';'. Numeric values come back as integers; anything
		// else is HTML-escaped.
		scripthtml.append("        var r=new RegExp(\"(^|)\"+k+\":([^\\;]*)(\\;|$)\",\"gi\");"+brstr);
		scripthtml.append("        var a=r.exec(css.replace(/=/g,\":\").replace(/ /g,\"\").toLowerCase());"+brstr);
		scripthtml.append("        return a==null ? (df==null ? \"\" : df) : (isNaN(a[2])||a[2]==\"\" ? this.esc(a[2]) : parseInt(a[2]));"+brstr);
		scripthtml.append("    }"+brstr);

		scripthtml.append("    this.esc=function(s){"+brstr);
		scripthtml.append("        return String(s).replace(/\\u0001/g,\",\").replace(/\\u0002/g,\";\").replace(/&/g,\"&amp;\").replace(/</g,\"&lt;\").replace(/>/g,\"&gt;\").replace(/\"/g,\"&quot;\").replace(/'/g,\"&#39;\");"+brstr);
		scripthtml.append("    }"+brstr);

		scripthtml.append(brstr+"    this.bar=function(vList,css){"+brstr);	//条形	
		scripthtml.append("        var l=\"\",a,n,s,hsz,max=0,cx=20,ch;"+brstr);
		scripthtml.append("        var pw=this.getCss(css,\"width\",500),ph=this.getCss(css,\"height\",300);"+brstr);
		scripthtml.append("        if(ph<150||pw<150){"+brstr);
		scripthtml.append("            alert(\"图表区域太小，中断输出！\");"+brstr);
		scripthtml.append("            return;"+brstr);
		scripthtml.append("        }"+brstr);
		scripthtml.append("        a=vList.split(\";\");"+brstr);
		// Max is the largest value in the data rows (i>0, j>0), truncated by parseInt. If every
		// value is zero or below, the chart stops.
		scripthtml.append("        for(var i in a){"+brstr);
		scripthtml.append("            a[i]=a[i].split(\",\");"+brstr);
		scripthtml.append("            for(var j in a[i]){"+brstr);
		scripthtml.append("                if(i>0&&j>0)"+brstr);
		scripthtml.append("                    if(parseInt(a[i][j])>max)"+brstr);
		scripthtml.append("                        max=parseInt(a[i][j]);"+brstr);
		scripthtml.append("            }"+brstr);
		scripthtml.append("        }"+brstr);
		scripthtml.append("        if(max==0)"+brstr);
		scripthtml.append("            return;"+brstr);
		// Pixels per unit, keeping 100 px for margins: height 300 and max 533 give 200/533, about
		// 0.375.
		scripthtml.append("        hsz=(ph-100)/max;"+brstr);
		scripthtml.append("        for(i in a)"+brstr);
		scripthtml.append("            for(j in a[i])"+brstr);
		scripthtml.append("                a[i][j]=this.esc(a[i][j]);"+brstr);
		// Adds 20 px per ';' or ',' in the table, plus 20, widening the chart so all bars fit.
		scripthtml.append("        n=(vList.length-vList.replace(/;/g,\"\").replace(/,/g,\"\").length)*20+20;"+brstr);
		scripthtml.append("        if(pw<n)"+brstr);
		scripthtml.append("            pw=n;"+brstr);
		scripthtml.append("        l+=\"<v:rect fillcolor='\"+this.getCss(css,\"background\",\"white\")+\"' style='position:absolute;left:0;top:0;width:\"+pw+\";height:\"+ph+\"'><v:shadow on=t type=emboss opacity=80% offset='3px,3px' offset2='5px,5px' /></v:rect>\";"+brstr);
		scripthtml.append("        l+=\"<v:line from=\"+30+\",\"+(ph-30)+\" to=\"+30+\",\"+10+\"><v:stroke startarrow=none endarrow=classic /></v:line>\";"+brstr);
		scripthtml.append("        l+=\"<v:line from=\"+30+\",\"+(ph-30)+\" to=\"+(pw-10)+\",\"+(ph-30)+\"><v:stroke startarrow=none endarrow=classic /></v:line>\";"+brstr);
		scripthtml.append("        l+=\"<span style='position:absolute;z-index:3;font:12;left:220;top:10'>\"+this.getCss(css,\"title\")+\"</span>\";"+brstr);
		scripthtml.append("        l+=\"<span style='position:absolute;z-index:3;font:12;left:\"+(pw-50)+\";top:\"+(ph-20)+\"'>\"+this.getCss(css,\"xname\")+\"</span>\";"+brstr);
		scripthtml.append("        l+=\"<span style='position:absolute;z-index:3;font:12;left:10;top:10;width:5;word-break:break-all'>\"+this.getCss(css,\"vname\")+\"</span>\";"+brstr);
		// Five dashed grid lines step down from y=70 by (ph-100)/5. At height 300 they sit at 70,
		// 110, 150, 190 and 230, labelled max, 4/5 max, down to 1/5 max.
		scripthtml.append("        for(i=0;i<5;i++){"+brstr);
		scripthtml.append("            l+=\"<v:line from=\"+30+\",\"+(70+i*(ph-100)/5)+\" to=\"+(pw-10)+\",\"+(70+i*(ph-100)/5)+\" strokecolor=#c0c0c0><v:stroke dashstyle=dash /></v:line>\";"+brstr);
		scripthtml.append("            l+=\"<span style='position:absolute;z-index:3;font:12;left:\"+10+\";top:\"+(65+i*(ph-100)/5)+\"'>\"+(parseInt(max)*(5-i)/5)+\"</span>\";"+brstr);
		scripthtml.append("        }"+brstr);
		scripthtml.append("        for(i in a){"+brstr);
		scripthtml.append("            for(j in a[i]){"+brstr);
		scripthtml.append("                if(i==0){"+brstr);
		scripthtml.append("                    if(j>0){"+brstr);
		// Legend squares are 80 px apart, starting at x=60.
		scripthtml.append("                        l+=\"<v:rect fillcolor='\"+this.ac[j-1]+\"' style='position:absolute;left:\"+(j*80-20)+\";top:30;width:20;height:20' />\";"+brstr);
		scripthtml.append("                        l+=\"<span style='position:absolute;z-index:3;font:12;left:\"+(j*80+5)+\";top:35'>\"+a[i][j]+\"</span>\";"+brstr);
		scripthtml.append("                    }"+brstr);
		scripthtml.append("                }"+brstr);
		scripthtml.append("                else{"+brstr);
		scripthtml.append("                    if(j==0)"+brstr);
		scripthtml.append("                        l+=\"<span style='position:absolute;z-index:3;font:12;left:\"+cx+\";top:\"+(ph-25)+\"'>\"+a[i][j]+\"</span>\";"+brstr);
		scripthtml.append("                    else{"+brstr);
		scripthtml.append("                        ch=a[i][j]*hsz;"+brstr);
		scripthtml.append("                        l+=\"<v:rect\";"+brstr);
		scripthtml.append("                         "+brstr);
		scripthtml.append("                        if(hrefarry[_index]!=null && hrefarry[_index]!=\"\" && hrefarry[_index]!=\"javascript:void(0)\")"+brstr);
		scripthtml.append("\t\t        \tl+=\" href='\"+hrefarry[_index]+\"'\";"+brstr);
		scripthtml.append("\t\t        if(targetarry[_index]!=null && targetarry[_index]!=\"\" && hrefarry[_index]!=\"_self\")"+brstr);
		scripthtml.append("\t\t        \tl+=\" target='\"+targetarry[_index]+\"'\";"+brstr);
		scripthtml.append("                        "+brstr);
		scripthtml.append("                        l+=\" title='\"+a[i][j]+\"' fillcolor='\"+this.ac[j-1]+\"' style='position:absolute;left:\"+cx+\";top:\"+(ph-30-ch)+\";width:20;height:\"+ch+\"' />\";"+brstr);
		scripthtml.append("                      "+brstr);
		scripthtml.append("                        if(this.getCss(css,\"showVal\")==\"t\")"+brstr);
		scripthtml.append("                            l+=\"<span style='position:absolute;z-index:3;font:12;left:\"+(cx+3)+\";top:\"+(ph-42-ch)+\"'>\"+a[i][j]+\"</span>\";"+brstr);
		// Each bar takes 20 px.
		scripthtml.append("                        cx+=20;"+brstr);
		scripthtml.append("                        "+brstr);
		// Advances once per drawn bar so the next bar reads the next href and target.
		scripthtml.append("                        _index++;"+brstr);
		scripthtml.append("                    }"+brstr);
		scripthtml.append("                }"+brstr);
		scripthtml.append("            }"+brstr);
		// Leaves a 20 px gap after each row; the header row also passes here, so the first
		// category starts at x=40.
		scripthtml.append("            cx+=20;"+brstr);
		scripthtml.append("        }"+brstr);
		scripthtml.append("        return l;"+brstr);
		scripthtml.append("    }"+brstr);

		scripthtml.append(brstr+"    this.lines=function(vList,css){"+brstr);//线形
		scripthtml.append("        var l=\"\",a,n,s,hsz,max=0,ch;"+brstr);
		scripthtml.append("        var pw=this.getCss(css,\"width\",500),ph=this.getCss(css,\"height\",300);"+brstr);
		scripthtml.append("        if(ph<150||pw<150){"+brstr);
		scripthtml.append("            alert(\"图表区域太小，中断输出！\");"+brstr);
		scripthtml.append("            return;"+brstr);
		scripthtml.append("        }"+brstr);
		scripthtml.append("        a=vList.split(\";\");"+brstr);
		scripthtml.append("        for(var i in a){"+brstr);
		scripthtml.append("            a[i]=a[i].split(\",\");"+brstr);
		scripthtml.append("            for(var j in a[i]){"+brstr);
		scripthtml.append("                if(i>0&&j>0)"+brstr);
		scripthtml.append("                    if(parseInt(a[i][j])>max)"+brstr);
		scripthtml.append("                        max=parseInt(a[i][j]);"+brstr);
		scripthtml.append("            }"+brstr);
		scripthtml.append("        }"+brstr);
		scripthtml.append("        if(max==0)"+brstr);
		scripthtml.append("            return;"+brstr);
		scripthtml.append("        hsz=(ph-100)/max;"+brstr);
		scripthtml.append("        for(i in a)"+brstr);
		scripthtml.append("            for(j in a[i])"+brstr);
		scripthtml.append("                a[i][j]=this.esc(a[i][j]);"+brstr);
		// One 40 px column per category, plus 40.
		scripthtml.append("        n=a.length*40+40;"+brstr);
		scripthtml.append("        if(pw<n)"+brstr);
		scripthtml.append("            pw=n;"+brstr);
		scripthtml.append("        l+=\"<v:rect fillcolor='\"+this.getCss(css,\"background\",\"white\")+\"' style='position:absolute;left:0;top:0;width:\"+pw+\";height:\"+ph+\"'><v:shadow on=t type=emboss opacity=80% offset='3px,3px' offset2='5px,5px' /></v:rect>\";"+brstr);
		scripthtml.append("        l+=\"<v:line from=\"+30+\",\"+(ph-30)+\" to=\"+30+\",\"+10+\"><v:stroke startarrow=none endarrow=classic /></v:line>\";"+brstr);
		scripthtml.append("        l+=\"<v:line from=\"+30+\",\"+(ph-30)+\" to=\"+(pw-10)+\",\"+(ph-30)+\"><v:stroke startarrow=none endarrow=classic /></v:line>\";"+brstr);
		scripthtml.append("        l+=\"<span style='position:absolute;z-index:3;font:12;left:\"+(pw-50)+\";top:\"+(ph-20)+\"'>\"+this.getCss(css,\"xname\")+\"</span>\";"+brstr);
		scripthtml.append("        l+=\"<span style='position:absolute;z-index:3;font:12;left:10;top:10;width:5;word-break:break-all'>\"+this.getCss(css,\"vname\")+\"</span>\";"+brstr);
		scripthtml.append("        l+=\"<span style='position:absolute;z-index:3;font:12;left:220;top:10'>\"+this.getCss(css,\"title\")+\"</span>\";"+brstr);
		scripthtml.append("        for(i=0;i<5;i++){"+brstr);
		scripthtml.append("            l+=\"<v:line from=\"+30+\",\"+(70+i*(ph-100)/5)+\" to=\"+(pw-10)+\",\"+(70+i*(ph-100)/5)+\" strokecolor=#c0c0c0><v:stroke dashstyle=dash /></v:line>\";"+brstr);
		scripthtml.append("            l+=\"<span style='position:absolute;z-index:3;font:12;left:\"+10+\";top:\"+(65+i*(ph-100)/5)+\"'>\"+(parseInt(max)*(5-i)/5)+\"</span>\";"+brstr);
		scripthtml.append("        }"+brstr);
		scripthtml.append("        "+brstr);
		scripthtml.append("        for(i in a){"+brstr);
		scripthtml.append("            for(j in a[i]){"+brstr);
		scripthtml.append("                if(i==0){"+brstr);
		scripthtml.append("                    if(j>0){"+brstr);
		scripthtml.append("                        l+=\"<v:rect fillcolor='\"+this.ac[j-1]+\"' style='position:absolute;left:\"+(j*80-20)+\";top:30;width:20;height:20' />\";"+brstr);
		scripthtml.append("                        l+=\"<span style='position:absolute;z-index:3;font:12;left:\"+(j*80+5)+\";top:35'>\"+a[i][j]+\"</span>\";"+brstr);
		scripthtml.append("                    }"+brstr);
		scripthtml.append("                }"+brstr);
		scripthtml.append("                else{"+brstr);
		scripthtml.append("                    if(j==0)"+brstr);
		scripthtml.append("                        l+=\"<span style='position:absolute;z-index:3;font:12;left:\"+(i*40)+\";top:\"+(ph-25)+\"'>\"+a[i][j]+\"</span>\";"+brstr);
		scripthtml.append("                    else{"+brstr);
		scripthtml.append("                        ch=a[i][j]*hsz;"+brstr);
		// i==1 is the first data row, so a segment is drawn from the second category onward,
		// joining each point to the previous category's.
		scripthtml.append("                        if(i>1){"+brstr);
		scripthtml.append("                            oh=parseInt(a[i-1][j]*hsz);"+brstr);
		scripthtml.append("                            l+=\"<v:line from=\"+((i-1)*40)+\",\"+(ph-oh-30)+\" to=\"+(i*40)+\",\"+(ph-ch-30)+\" strokecolor='\"+this.ac[j-1]+\"' />\";"+brstr);
		scripthtml.append("                        }"+brstr);
		scripthtml.append("                        l+=\"<v:rect title='\"+a[i][j]+\"' fillcolor='\"+this.ac[j-1]+\"' style='z-index:3;position:absolute;left:\"+(i*40-1)+\";top:\"+(ph-ch-31)+\";width:3;height:\"+3+\"' />\";"+brstr);
		scripthtml.append("                        if(this.getCss(css,\"showVal\")==\"t\"){"+brstr);
		scripthtml.append("                            l+=\"<span style='position:absolute;z-index:3;font:12;left:\"+(i*40-5)+\";top:\"+(ph-ch-42)+\"'>\"+a[i][j]+\"</span>\";"+brstr);
		scripthtml.append("                        }"+brstr);
		scripthtml.append("                    }"+brstr);
		scripthtml.append("                }"+brstr);
		scripthtml.append("            }"+brstr);
		scripthtml.append("        }"+brstr);
		scripthtml.append("        return l;"+brstr);
		scripthtml.append("    }"+brstr);

		scripthtml.append(brstr+"    this.pie=function(vList,css){"+brstr);//饼形
		scripthtml.append("        var l=\"\",a,i,j,n,s,amt,dx=0;"+brstr);
		scripthtml.append("        var pw=this.getCss(css,\"width\",500),ph=this.getCss(css,\"height\",300);"+brstr);
		scripthtml.append("        if(ph<150||pw<150){"+brstr);
		scripthtml.append("            alert(\"图表区域太小，中断输出！\");"+brstr);
		scripthtml.append("            return;"+brstr);
		scripthtml.append("        }"+brstr);
		scripthtml.append("        a=vList.split(\";\");"+brstr);
		// Each pie needs 170 px: three categories give a.length 4 and a width of at least 550.
		scripthtml.append("        n=a.length*170-130;"+brstr);
		scripthtml.append("        if(pw<n)"+brstr);
		scripthtml.append("            pw=n;"+brstr);
		scripthtml.append("        l+=\"<v:rect fillcolor='\"+this.getCss(css,\"background\",\"white\")+\"' style='position:absolute;left:0;top:0;width:\"+pw+\";height:\"+ph+\"'><v:shadow on=t type=emboss opacity=80% offset='3px,3px' offset2='5px,5px' /></v:rect>\";"+brstr);
		scripthtml.append("        l+=\"<span style='position:absolute;z-index:3;font:12;left:220;top:10'>\"+this.getCss(css,\"title\")+\"</span>\";"+brstr);
		// One or two pies (a.length 2 or 3) are shifted toward the centre by dx.
		scripthtml.append("        if(a.length==2)"+brstr);
		scripthtml.append("\t\tdx=pw/2-100;"+brstr);
		scripthtml.append("            "+brstr);
		scripthtml.append("        if(a.length==3)"+brstr);
		scripthtml.append("\t\tdx=pw/2-180;"+brstr);
		scripthtml.append("        for(i in a){            "+brstr);
		scripthtml.append("             "+brstr);
		scripthtml.append("            a[i]=a[i].split(\",\");"+brstr);
		// Row total; each slice spans value*360/amt degrees.
		scripthtml.append("            amt=0;"+brstr);
		scripthtml.append("            for(j=1;j<a[i].length;j++){"+brstr);
		scripthtml.append("                amt+=parseFloat(a[i][j]);"+brstr);
		scripthtml.append("                "+brstr);
		scripthtml.append("            }"+brstr);
		scripthtml.append("            sa=0;"+brstr);
		scripthtml.append("            for(j in a[i]){"+brstr);
		scripthtml.append("                if(i==0){"+brstr);
		scripthtml.append("                    if(j>0){"+brstr);
		scripthtml.append("                        l+=\"<v:rect fillcolor='\"+this.ac[j-1]+\"' style='position:absolute;left:\"+(j*80-20)+\";top:30;width:20;height:20' />\";"+brstr);
		scripthtml.append("                        l+=\"<span style='position:absolute;z-index:3;font:12;left:\"+(j*80+5)+\";top:35'>\"+this.esc(a[i][j])+\"</span>\";"+brstr);
		scripthtml.append("                    }"+brstr);
		scripthtml.append("                }"+brstr);
		scripthtml.append("                else{"+brstr);
		scripthtml.append("                    if(j==0){"+brstr);
		scripthtml.append("                        l+=\"<span style='position:absolute;z-index:3;font:12;left:\"+(i*170-90+dx)+\";top:\"+(ph-50)+\"'>\"+this.esc(a[i][j])+\"(\"+amt+\")</span>\";"+brstr);
		scripthtml.append("                    }"+brstr);
		scripthtml.append("                    else{"+brstr);
		scripthtml.append("                        ea=a[i][j]*360/amt+sa;"+brstr);
		// The last slice ends at 0 degrees, the same angle as 360, so the circle closes even when
		// rounding leaves the sum short.
		scripthtml.append("                        if(j==a[i].length-1)"+brstr);
		scripthtml.append("                            ea=0;"+brstr);
		scripthtml.append("                        if(a[i][j]>0)"+brstr);
		// The percentage is truncated to two decimals: 210 of 1172 gives parseInt(1791.8)/100 =
		// 17.91%. Slices of zero or less are not drawn.
		scripthtml.append("                            l+=this.getPie(60,sa,ea,\"title:\"+a[i][j]+\";val:\"+(parseInt((10000*a[i][j]/amt))/100)+\"%;x:\"+(i*170-70+dx)+\";y:\"+(ph/2+10)+\";background:\"+this.ac[j-1]);"+brstr);
		scripthtml.append("                        else"+brstr);
		scripthtml.append("                            _index++;"+brstr);
		scripthtml.append("                        sa=ea;"+brstr);
		scripthtml.append("                    }"+brstr);
		scripthtml.append("                }"+brstr);
		scripthtml.append("            }"+brstr);
		scripthtml.append("        }"+brstr);
		scripthtml.append("        return l;"+brstr);
		scripthtml.append("    }"+brstr);

		scripthtml.append(brstr+"    this.getPie=function(r,sa,ea,css){"+brstr);//生成饼形线条与颜色参数
		scripthtml.append("        var sf,ef,sx,sy,ex,ey;"+brstr);
		scripthtml.append("        var title=this.getCss(css,\"title\"),val=this.getCss(css,\"val\");"+brstr);
		scripthtml.append("        var x=parseInt(this.getCss(css,\"x\",0)),y=parseInt(this.getCss(css,\"y\",0));"+brstr);
		scripthtml.append("        sf=Math.PI*(sa/180);"+brstr);
		scripthtml.append("        ef=Math.PI*(ea/180);"+brstr);
		scripthtml.append("        sy=parseInt(r*Math.sin(sf));"+brstr);
		scripthtml.append("        sx=parseInt(r*Math.cos(sf));"+brstr);
		scripthtml.append("        ey=parseInt(r*Math.sin(ef));"+brstr);
		scripthtml.append("        ex=parseInt(r*Math.cos(ef));"+brstr);
		// The VML path moves to the centre, draws a line to the start point and an arc within the
		// r-square between the end and start points, then returns to the centre. coordsize 1,1
		// with width and height 1 makes path units pixels around left/top, which is the pie
		// centre.
		scripthtml.append("        s=\"m0,0l\"+sx+\",\"+sy+\"ar-\"+r+\",-\"+r+\",\"+r+\",\"+r+\",\"+ex+\",\"+ey+\",\"+sx+\",\"+sy+\",l0,0xe\";"+brstr);

		scripthtml.append("        l=\"<v:shape\";"+brstr);
		scripthtml.append("        if(hrefarry[_index]!=null && hrefarry[_index]!=\"\" && hrefarry[_index]!=\"javascript:void(0)\")"+brstr);
		scripthtml.append("        \tl+=\" href='\"+hrefarry[_index]+\"'\";"+brstr);
		scripthtml.append("        if(targetarry[_index]!=null && targetarry[_index]!=\"\" && hrefarry[_index]!=\"_self\")"+brstr);
		scripthtml.append("        \tl+=\" target='\"+targetarry[_index]+\"'\";"+brstr);
		scripthtml.append("        l+=\" path='\"+s+\"' title='\"+title+\"' coordsize=1,1 style='position:absolute;width:1;height:1;left:\"+this.getCss(css,\"x\",\"0\")+\";top:\"+this.getCss(css,\"y\",\"0\")+\"' fillcolor='\"+this.getCss(css,\"background\",\"white\")+\"' />\";"+brstr);
		scripthtml.append("        _index++;"+brstr);

		scripthtml.append("        if(ef==0)"+brstr);
		scripthtml.append("            ef=2*Math.PI;"+brstr);
		// The value label sits 10 px outside the radius at the slice's middle angle.
		scripthtml.append("        var cx=(r+10)*Math.cos((sf+ef)/2),cy=(r+10)*Math.sin((sf+ef)/2);"+brstr);
		scripthtml.append("        l+=\"<span style='position:absolute;z-index:3;font:12;left:\"+(cx+x-10)+\";top:\"+(cy+y-5)+\"'>\"+val+\"</span>\";"+brstr);
		scripthtml.append("        return l;"+brstr);

		scripthtml.append("    }"+brstr);
	
		scripthtml.append(brstr+"    this.draw=function(vList,css,colorstr,hrefstr,targetstr){"+brstr);
		// Reset on every call so each chart indexes its own href and target lists from 0.
		scripthtml.append("    \t_index=0;"+brstr);
		scripthtml.append("\tif(colorstr!=null && colorstr!=\"\" && colorstr!=\"null\"){"+brstr);
		scripthtml.append("\t\tthis.ac=colorstr.split(\",\");"+brstr);
		scripthtml.append("\t\tfor(var c=0;c<this.ac.length;c++) this.ac[c]=this.esc(this.ac[c]);"+brstr);
		scripthtml.append("\t}"+brstr);
		scripthtml.append("\threfarry=hrefstr.split(\",\");"+brstr);
		scripthtml.append("\ttargetarry=targetstr.split(\",\");"+brstr);
		scripthtml.append("\tfor(var k=0;k<hrefarry.length;k++) hrefarry[k]=this.esc(hrefarry[k]);"+brstr);
		scripthtml.append("\tfor(k=0;k<targetarry.length;k++) targetarry[k]=this.esc(targetarry[k]);"+brstr);

		scripthtml.append("        var l,type=this.getCss(css,\"type\");"+brstr);
		// Anything other than "pie" or "lines" draws a bar chart.
		scripthtml.append("        if(type==\"pie\")"+brstr);
		scripthtml.append("            l=this.pie(vList,css);"+brstr);
		scripthtml.append("        else if(type==\"lines\")"+brstr);
		scripthtml.append("            l=this.lines(vList,css);"+brstr);
		scripthtml.append("        else"+brstr);
		scripthtml.append("            l=this.bar(vList,css);"+brstr);
		scripthtml.append("        return l==null ? \"\" : l;"+brstr);
		scripthtml.append("    }"+brstr);//draw
		scripthtml.append(brstr+"} "+brstr);
		// The v:rect, v:line and v:shape elements render only where this VML behaviour is
		// supported, in practice Internet Explorer.
		scripthtml.append("document.write(\"<style>v\\\\:*{behavior:url(#default#VML)}</style>\"); "+brstr);
		scripthtml.append("</script>"+brstr);
		
		return scripthtml.toString();
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setShowVal(String showVal) {
		this.showVal = showVal;
	}

	public void setVname(String vname) {
		this.vname = vname;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setBackground(String background) {
		this.background = background;
	}
	
	public void setXname(String xname) {
		this.xname = xname;
	}
	
	public void setIsAppendGlobalScript(boolean isAppendGlobalScript) {
		this.isAppendGlobalScript = isAppendGlobalScript;
	}
	
	public String getType() {
		return type;
	}

	public String getShowVal() {
		return showVal;
	}

	public String getVname() {
		return vname;
	}

	public String getTitle() {
		return title;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public String getBackground() {
		return background;
	}
	
	public String getXname() {
		return xname;
	}
}
