package com.hr.info;

/**
 * Holds an id, a name and publish and browse counts for one statistics entry. The second
 * constructor merges with a previous entry when the names match: a previous ("A",3,5) plus
 * ("A",2,1) gives publish 5 and browse 6. When the names differ, or tjop is null, only the given
 * counts are kept.
 */
class TJOP{
	private int publishCount = 0;
	private int browseCount = 0;
	private String name = "";
	private int id = 0;

	public TJOP (int id,String name,int publish,int browse){
		this.id = id;this.name = name;this.publishCount = publish;this.browseCount = browse;
	}

	public TJOP (TJOP tjop,int id,String name,int publish,int browse){
		if(tjop!=null&&tjop.getName().equals(name)){
			this.id = id;this.name = name;this.publishCount = publish+tjop.getPublish();this.browseCount = browse+tjop.getBrowse();
		}else{
			this.id = id;this.name = name;this.publishCount = publish;this.browseCount = browse;
		}
	}

	public void setId(int id){
		this.id = id;
	}
	public int getId(){
		return id;
	}
	public void setName(String name){
		this.name = name;
	}
	public String getName(){
		return name;
	}
	public void setPublish(int publish){
		this.publishCount = publish;
	}
	public int getPublish(){
		return publishCount;
	}
	public void setBrowse(int browse){
		this.browseCount = browse;
	}
	public int getBrowse(){
		return browseCount;
	}
}
