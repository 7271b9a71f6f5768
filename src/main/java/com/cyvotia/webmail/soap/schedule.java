/*
 * Carries one calendar entry as thirteen string fields, with a constructor that fills all of them
 * and a toString that flattens them into semicolon-separated key=value pairs. No field is parsed
 * or checked, so times, flags and counts stay exactly as supplied.
 */
package com.cyvotia.webmail.soap;

public class schedule extends anyItem{
    public String sid;
    public String subj;
    public String stime;
    public String etime;
    public String cont;
    public String cls;
    public String remind;
    public String freq;
    public String allday;
    public String wkno;
    public String inter;
    public String distimetype;
    public String count;





    /**
     * Leaves every field null so callers can set fields one by one.
     */
    public schedule()
    {
    }
    /**
     * The parameter order differs from the field order: cont comes third, before stime and etime,
     * so positional callers must pass the content before the times.
     */
    public schedule(String sid,
                    String subj,
                    String cont,
                    String stime,
                    String etime,
                    String cls,
                    String remind,
                    String freq,
                    String allday,
                    String wkno,
                    String inter,
                    String distimetype,
                    String count
                    )
    {
        this.sid=sid;
        this.subj=subj;
        this.cont=cont;
        this.stime=stime;
        this.etime=etime;
        this.cls=cls;
        this.remind=remind;
        this.freq=freq;
        this.allday=allday;
        this.wkno=wkno;
        this.inter=inter;
        this.distimetype=distimetype;
        this.count=count;

    }

    /**
     * Null fields print as null, and values that contain ; or = are not escaped. For example, sid
     * 7 with subject Call gives sid=7;subj=Call;cont=null;... and the output cannot be split back
     * reliably.
     */
    public String toString()
    {
        return "sid="+this.sid+";subj="+
                            this.subj+
                            ";cont="+this.cont+
                            ";stime="+this.stime+
                            ";etime="+this.etime+
                            ";cls="+this.cls+
                            ";remind="+this.remind+
                            ";freq="+this.freq+
                            ";allday="+this.allday+
                            ";wkno="+this.wkno+
                            ";inter="+this.inter+
                            ";distimetype="+this.distimetype+
                            ";count="+this.count
                            ;
    }

}
