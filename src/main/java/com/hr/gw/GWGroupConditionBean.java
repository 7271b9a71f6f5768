/*
 * Holds one named group condition: an id, a name, a description and a table of control rows. The
 * getters and setters only pass through the fields. toElement writes the whole bean as a JDOM
 * groupCondition element, with one condition child per control row.
 */
package com.hr.gw;

import org.jdom.Element;

public class GWGroupConditionBean
{
	private int groupConditionId;
	private String groupConditionName;
	private String conditionDescription;
	/**
	 * toElement reads each row as [controlName, controlType, label], so every row needs at least
	 * three entries.
	 */
	private String groupCondition[][];

    public GWGroupConditionBean()
    {
    }
    public GWGroupConditionBean(int _groupConditionId, String _groupConditionName, String _groupCondition[][], String _conditionDescription)
    {
    	groupConditionId = _groupConditionId;
    	groupConditionName = _groupConditionName;
    	// The caller's array is kept as is, so later changes to it show up in toElement.
    	groupCondition = _groupCondition;
    	conditionDescription = _conditionDescription;
    }

    public String[][] getGroupCondition()
    {
    	return groupCondition;
    }
    public int getGroupConditionId()
    {
    	return groupConditionId;
    }
    public String getGroupConditionName()
    {
    	return groupConditionName;
    }


    public String getConditionDescription() {
		return conditionDescription;
	}

	public void setGroupCondition(String[][] groupCondition) {
		this.groupCondition = groupCondition;
	}
	public void setGroupConditionId(int groupConditionId) {
		this.groupConditionId = groupConditionId;
	}
	public void setGroupConditionName(String groupConditionName) {
		this.groupConditionName = groupConditionName;
	}
	public void setConditionDescription(String conditionDescription) {
		this.conditionDescription = conditionDescription;
	}


	/**
	 * For id 4 and the row {"dept","select","Department"}, toElement yields groupCondition id="4"
	 * with name and description children plus condition controlName="dept" controlType="select"
	 * holding the text Department.
	 */
	public Element toElement(){
    	Element groupel=new Element("groupCondition");
    	groupel.setAttribute("id",String.valueOf(groupConditionId));
    	groupel.addContent(new Element("name").addContent(this.getGroupConditionName()));
    	groupel.addContent(new Element("description").addContent(this.getConditionDescription()));

    	// A null table gives an element with no condition children instead of failing.
    	int len=this.groupCondition==null?0:this.groupCondition.length;
    	for(int i=0;i<len;i++){
    		String controlName=this.groupCondition[i][0];
			String controlType=this.groupCondition[i][1];
			String controlCName= this.groupCondition[i][2];
    		groupel.addContent(new Element("condition").setAttribute("controlName",controlName).setAttribute("controlType",controlType).addContent(controlCName));
    	}
    	return groupel;
    }

}
