/*
 * Converts Chinese text to pinyin by encoding each character in GBK, turning its two bytes into a
 * negative int code, and finding that code among the ascending starting codes of syllables held in
 * spellAsciiMap. When that range lookup gives no syllable for a character, the character itself is
 * looked up in polyphoneMap. Both maps are filled once in the static initializer, and the public
 * methods only read them afterwards. The three-argument getFullSpell drives each character through
 * getCnAscii and getSpellByAscii. The one-argument getFullSpell and getFirstSpell wrap it and
 * return null instead of throwing; single-byte characters pass through unchanged.
 */
package com.hr.util;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * 将汉字转换成对应的拼音
 */
public class Spell {
    /**
     * 中西方文字映射表，目前只对GBK国标中的汉字进行了转换对照
     */
    private static LinkedHashMap spellAsciiMap = null;

    /**
     * 补充拼音表：按码值区间查不到拼音的汉字，直接按字查找
     */
    private static LinkedHashMap polyphoneMap = null;

    static {
        // Both maps are created here, before initSpellTable runs, because putSpell and the
        // polyphoneMap puts write into them and would fail on a null map.
        if (spellAsciiMap == null) {
            spellAsciiMap = new LinkedHashMap();
            polyphoneMap = new LinkedHashMap();
        }

        // Must stay after the maps are created; it fills both tables once, when the class is first
        // initialized.
        initSpellTable();
    }

    /**
     * Private and empty: every member is static, so no instance is created from outside the class.
     */
    private Spell() {

    }

    /**
     * 放入拼音对照表
     * @param spell 拼音
     * @param ascii 拼音代表的字符对应的ascii码值
     */
    private static void putSpell(String spell, int ascii) {
        // Insertion order is lookup order: getSpellByAscii walks this LinkedHashMap in the order
        // entries were put, so calls must keep their codes ascending. Putting an existing syllable
        // again would replace its code but keep its first position.
        spellAsciiMap.put(spell, new Integer(ascii));
    }

    /**
     * 初始化中西方文字对应的拼音文字
     */
    private static void initSpellTable() {
        // 每个拼音对应该拼音在GBK中第一个汉字的码值，按码值升序排列
        putSpell("a", -20319);
        // Each syllable covers the codes from its own value up to one below the next entry's
        // value. Here a covers -20319 and -20318, and ai starts at -20317 and runs to -20305.
        putSpell("ai", -20317);
        putSpell("an", -20304);
        putSpell("ang", -20295);
        putSpell("ao", -20292);
        putSpell("ba", -20283);
        putSpell("bai", -20265);
        putSpell("ban", -20257);
        putSpell("bang", -20242);
        putSpell("bao", -20230);
        putSpell("bei", -20051);
        putSpell("ben", -20036);
        putSpell("beng", -20032);
        putSpell("bi", -20026);
        putSpell("bian", -20002);
        putSpell("biao", -19990);
        putSpell("bie", -19986);
        putSpell("bin", -19982);
        putSpell("bing", -19976);
        putSpell("bo", -19805);
        putSpell("bu", -19784);
        putSpell("ca", -19775);
        putSpell("cai", -19774);
        putSpell("can", -19763);
        putSpell("cang", -19756);
        putSpell("cao", -19751);
        putSpell("ce", -19746);
        putSpell("ceng", -19741);
        putSpell("cha", -19739);
        putSpell("chai", -19728);
        putSpell("chan", -19725);
        putSpell("chang", -19715);
        putSpell("chao", -19540);
        putSpell("che", -19531);
        putSpell("chen", -19525);
        putSpell("cheng", -19515);
        putSpell("chi", -19500);
        putSpell("chong", -19484);
        putSpell("chou", -19479);
        putSpell("chu", -19467);
        putSpell("chuai", -19289);
        putSpell("chuan", -19288);
        putSpell("chuang", -19281);
        putSpell("chui", -19275);
        putSpell("chun", -19270);
        putSpell("chuo", -19263);
        putSpell("ci", -19261);
        putSpell("cong", -19249);
        putSpell("cou", -19243);
        putSpell("cu", -19242);
        putSpell("cuan", -19238);
        putSpell("cui", -19235);
        putSpell("cun", -19227);
        putSpell("cuo", -19224);
        putSpell("da", -19218);
        putSpell("dai", -19212);
        putSpell("dan", -19038);
        putSpell("dang", -19023);
        putSpell("dao", -19018);
        putSpell("de", -19006);
        putSpell("deng", -19003);
        putSpell("di", -18996);
        putSpell("dian", -18977);
        putSpell("diao", -18961);
        putSpell("die", -18952);
        putSpell("ding", -18783);
        putSpell("diu", -18774);
        putSpell("dong", -18773);
        putSpell("dou", -18763);
        putSpell("du", -18756);
        putSpell("duan", -18741);
        putSpell("dui", -18735);
        putSpell("dun", -18731);
        putSpell("duo", -18722);
        putSpell("e", -18710);
        putSpell("en", -18697);
        putSpell("er", -18696);
        putSpell("fa", -18526);
        putSpell("fan", -18518);
        putSpell("fang", -18501);
        putSpell("fei", -18490);
        putSpell("fen", -18478);
        putSpell("feng", -18463);
        putSpell("fo", -18448);
        putSpell("fou", -18447);
        putSpell("fu", -18446);
        putSpell("ga", -18239);
        putSpell("gai", -18237);
        putSpell("gan", -18231);
        putSpell("gang", -18220);
        putSpell("gao", -18211);
        putSpell("ge", -18201);
        putSpell("gei", -18184);
        putSpell("gen", -18183);
        putSpell("geng", -18181);
        putSpell("gong", -18012);
        putSpell("gou", -17997);
        putSpell("gu", -17988);
        putSpell("gua", -17970);
        putSpell("guai", -17964);
        putSpell("guan", -17961);
        putSpell("guang", -17950);
        putSpell("gui", -17947);
        putSpell("gun", -17931);
        putSpell("guo", -17928);
        putSpell("ha", -17922);
        putSpell("hai", -17759);
        putSpell("han", -17752);
        putSpell("hang", -17733);
        putSpell("hao", -17730);
        putSpell("he", -17721);
        putSpell("hei", -17703);
        putSpell("hen", -17701);
        putSpell("heng", -17697);
        putSpell("hong", -17692);
        putSpell("hou", -17683);
        putSpell("hu", -17676);
        putSpell("hua", -17496);
        putSpell("huai", -17487);
        putSpell("huan", -17482);
        putSpell("huang", -17468);
        putSpell("hui", -17454);
        putSpell("hun", -17433);
        putSpell("huo", -17427);
        putSpell("ji", -17417);
        putSpell("jia", -17202);
        putSpell("jian", -17185);
        putSpell("jiang", -16983);
        putSpell("jiao", -16970);
        putSpell("jie", -16942);
        putSpell("jin", -16915);
        putSpell("jing", -16733);
        putSpell("jiong", -16708);
        putSpell("jiu", -16706);
        putSpell("ju", -16689);
        putSpell("juan", -16664);
        putSpell("jue", -16657);
        putSpell("jun", -16647);
        putSpell("ka", -16474);
        putSpell("kai", -16470);
        putSpell("kan", -16465);
        putSpell("kang", -16459);
        putSpell("kao", -16452);
        putSpell("ke", -16448);
        putSpell("ken", -16433);
        putSpell("keng", -16429);
        putSpell("kong", -16427);
        putSpell("kou", -16423);
        putSpell("ku", -16419);
        putSpell("kua", -16412);
        putSpell("kuai", -16407);
        putSpell("kuan", -16403);
        putSpell("kuang", -16401);
        putSpell("kui", -16393);
        putSpell("kun", -16220);
        putSpell("kuo", -16216);
        putSpell("la", -16212);
        putSpell("lai", -16205);
        putSpell("lan", -16202);
        putSpell("lang", -16187);
        putSpell("lao", -16180);
        putSpell("le", -16171);
        putSpell("lei", -16169);
        putSpell("leng", -16158);
        putSpell("li", -16155);
        putSpell("lia", -15959);
        putSpell("lian", -15958);
        putSpell("liang", -15944);
        putSpell("liao", -15933);
        putSpell("lie", -15920);
        putSpell("lin", -15915);
        putSpell("ling", -15903);
        putSpell("liu", -15889);
        putSpell("long", -15878);
        putSpell("lou", -15707);
        putSpell("lu", -15701);
        putSpell("lv", -15681);
        putSpell("luan", -15667);
        putSpell("lue", -15661);
        putSpell("lun", -15659);
        putSpell("luo", -15652);
        putSpell("ma", -15640);
        putSpell("mai", -15631);
        putSpell("man", -15625);
        putSpell("mang", -15454);
        putSpell("mao", -15448);
        putSpell("me", -15436);
        putSpell("mei", -15435);
        putSpell("men", -15419);
        putSpell("meng", -15416);
        putSpell("mi", -15408);
        putSpell("mian", -15394);
        putSpell("miao", -15385);
        putSpell("mie", -15377);
        putSpell("min", -15375);
        putSpell("ming", -15369);
        putSpell("miu", -15363);
        putSpell("mo", -15362);
        putSpell("mou", -15183);
        putSpell("mu", -15180);
        putSpell("na", -15165);
        putSpell("nai", -15158);
        putSpell("nan", -15153);
        putSpell("nang", -15150);
        putSpell("nao", -15149);
        putSpell("ne", -15144);
        putSpell("nei", -15143);
        putSpell("nen", -15141);
        putSpell("neng", -15140);
        putSpell("ni", -15139);
        putSpell("nian", -15128);
        putSpell("niang", -15121);
        putSpell("niao", -15119);
        putSpell("nie", -15117);
        putSpell("nin", -15110);
        putSpell("ning", -15109);
        putSpell("niu", -14941);
        putSpell("nong", -14937);
        putSpell("nu", -14933);
        putSpell("nv", -14930);
        putSpell("nuan", -14929);
        putSpell("nue", -14928);
        putSpell("nuo", -14926);
        putSpell("o", -14922);
        putSpell("ou", -14921);
        putSpell("pa", -14914);
        putSpell("pai", -14908);
        putSpell("pan", -14902);
        putSpell("pang", -14894);
        putSpell("pao", -14889);
        putSpell("pei", -14882);
        putSpell("pen", -14873);
        putSpell("peng", -14871);
        putSpell("pi", -14857);
        putSpell("pian", -14678);
        putSpell("piao", -14674);
        putSpell("pie", -14670);
        putSpell("pin", -14668);
        putSpell("ping", -14663);
        putSpell("po", -14654);
        putSpell("pu", -14645);
        putSpell("qi", -14630);
        putSpell("qia", -14594);
        putSpell("qian", -14429);
        putSpell("qiang", -14407);
        putSpell("qiao", -14399);
        putSpell("qie", -14384);
        putSpell("qin", -14379);
        putSpell("qing", -14368);
        putSpell("qiong", -14355);
        putSpell("qiu", -14353);
        putSpell("qu", -14345);
        putSpell("quan", -14170);
        putSpell("que", -14159);
        putSpell("qun", -14151);
        putSpell("ran", -14149);
        putSpell("rang", -14145);
        putSpell("rao", -14140);
        putSpell("re", -14137);
        putSpell("ren", -14135);
        putSpell("reng", -14125);
        putSpell("ri", -14123);
        putSpell("rong", -14122);
        putSpell("rou", -14112);
        putSpell("ru", -14109);
        putSpell("ruan", -14099);
        putSpell("rui", -14097);
        putSpell("run", -14094);
        putSpell("ruo", -14092);
        putSpell("sa", -14090);
        putSpell("sai", -14087);
        putSpell("san", -14083);
        putSpell("sang", -13917);
        putSpell("sao", -13914);
        putSpell("se", -13910);
        putSpell("sen", -13907);
        putSpell("seng", -13906);
        putSpell("sha", -13905);
        putSpell("shai", -13896);
        putSpell("shan", -13894);
        putSpell("shang", -13878);
        putSpell("shao", -13870);
        putSpell("she", -13859);
        putSpell("shen", -13847);
        putSpell("sheng", -13831);
        putSpell("shi", -13658);
        putSpell("shou", -13611);
        putSpell("shu", -13601);
        putSpell("shua", -13406);
        putSpell("shuai", -13404);
        putSpell("shuan", -13400);
        putSpell("shuang", -13398);
        putSpell("shui", -13395);
        putSpell("shun", -13391);
        putSpell("shuo", -13387);
        putSpell("si", -13383);
        putSpell("song", -13367);
        putSpell("sou", -13359);
        putSpell("su", -13356);
        putSpell("suan", -13343);
        putSpell("sui", -13340);
        putSpell("sun", -13329);
        putSpell("suo", -13326);
        putSpell("ta", -13318);
        putSpell("tai", -13147);
        putSpell("tan", -13138);
        putSpell("tang", -13120);
        putSpell("tao", -13107);
        putSpell("te", -13096);
        putSpell("teng", -13095);
        putSpell("ti", -13091);
        putSpell("tian", -13076);
        putSpell("tiao", -13068);
        putSpell("tie", -13063);
        putSpell("ting", -13060);
        putSpell("tong", -12888);
        putSpell("tou", -12875);
        putSpell("tu", -12871);
        putSpell("tuan", -12860);
        putSpell("tui", -12858);
        putSpell("tun", -12852);
        putSpell("tuo", -12849);
        putSpell("wa", -12838);
        putSpell("wai", -12831);
        putSpell("wan", -12829);
        putSpell("wang", -12812);
        putSpell("wei", -12802);
        putSpell("wen", -12607);
        putSpell("weng", -12597);
        putSpell("wo", -12594);
        putSpell("wu", -12585);
        putSpell("xi", -12556);
        putSpell("xia", -12359);
        putSpell("xian", -12346);
        putSpell("xiang", -12320);
        putSpell("xiao", -12300);
        putSpell("xie", -12120);
        putSpell("xin", -12099);
        putSpell("xing", -12089);
        putSpell("xiong", -12074);
        putSpell("xiu", -12067);
        putSpell("xu", -12058);
        putSpell("xuan", -12039);
        putSpell("xue", -11867);
        putSpell("xun", -11861);
        putSpell("ya", -11847);
        putSpell("yan", -11831);
        putSpell("yang", -11798);
        putSpell("yao", -11781);
        putSpell("ye", -11604);
        putSpell("yi", -11589);
        putSpell("yin", -11536);
        putSpell("ying", -11358);
        putSpell("yo", -11340);
        putSpell("yong", -11339);
        putSpell("you", -11324);
        putSpell("yu", -11303);
        putSpell("yuan", -11097);
        putSpell("yue", -11077);
        putSpell("yun", -11067);
        putSpell("za", -11055);
        putSpell("zai", -11052);
        putSpell("zan", -11045);
        putSpell("zang", -11041);
        putSpell("zao", -11038);
        putSpell("ze", -11024);
        putSpell("zei", -11020);
        putSpell("zen", -11019);
        putSpell("zeng", -11018);
        putSpell("zha", -11014);
        putSpell("zhai", -10838);
        putSpell("zhan", -10832);
        putSpell("zhang", -10815);
        putSpell("zhao", -10800);
        putSpell("zhe", -10790);
        putSpell("zhen", -10780);
        putSpell("zheng", -10764);
        putSpell("zhi", -10587);
        putSpell("zhong", -10544);
        putSpell("zhou", -10533);
        putSpell("zhu", -10519);
        putSpell("zhua", -10331);
        putSpell("zhuai", -10329);
        putSpell("zhuan", -10328);
        putSpell("zhuang", -10322);
        putSpell("zhui", -10315);
        putSpell("zhun", -10309);
        putSpell("zhuo", -10307);
        putSpell("zi", -10296);
        putSpell("zong", -10281);
        putSpell("zou", -10274);
        putSpell("zu", -10270);
        putSpell("zuan", -10262);
        putSpell("zui", -10260);
        putSpell("zun", -10256);
        putSpell("zuo", -10254);

        /**
         * 补充拼音表
         */
        polyphoneMap.put("\u7426", "qi");
        // Keys are one-character strings, matched in getFullSpell against the character being
        // converted. This map is consulted only when getSpellByAscii returns null for that
        // character's code.
        polyphoneMap.put("\u660a", "hao");
        polyphoneMap.put("\u664f", "yan");
        polyphoneMap.put("\u5a67", "jing");
        polyphoneMap.put("\u6829", "xu");
        polyphoneMap.put("\u7a88", "yao");
        polyphoneMap.put("\u742a", "qi");
        polyphoneMap.put("\u73ba", "xi");
        polyphoneMap.put("\u741b", "chen");
        polyphoneMap.put("\u84e5", "ying");
        polyphoneMap.put("\u715c", "yu");
        polyphoneMap.put("\u709c", "wei");
        polyphoneMap.put("\u6656", "hui");
        polyphoneMap.put("\u8983", "tan");
        polyphoneMap.put("\u4e15", "pi");
        polyphoneMap.put("\u5de6", "zuo");
        polyphoneMap.put("\u951f", "kun");
        polyphoneMap.put("\u4f58", "she");
        polyphoneMap.put("\u6995", "rong");
        polyphoneMap.put("\u7fe5", "zhu");
        polyphoneMap.put("\u5029", "qian");
        polyphoneMap.put("\u5a9b", "yuan");
        polyphoneMap.put("\u4f83", "kan");
        polyphoneMap.put("\u777f", "rui");
        polyphoneMap.put("\u745c", "yu");
        polyphoneMap.put("\u4f5c", "zuo");
        polyphoneMap.put("\u745b", "ying");
        polyphoneMap.put("\u8587", "wei");
        polyphoneMap.put("\u9706", "ting");
        polyphoneMap.put("\u5c9a", "lan");
        // This key was already put above with the same syllable. put replaces the value, and
        // LinkedHashMap keeps the key's first insertion position, so the map's contents do not
        // change.
        polyphoneMap.put("\u5a9b", "yuan");
        polyphoneMap.put("\u5750", "zuo");
        polyphoneMap.put("\u683e", "luan");
        polyphoneMap.put("\u98d9", "biao");
        // Same key and value as an earlier put, so the map is unchanged by this line.
        polyphoneMap.put("\u8983", "tan");
        polyphoneMap.put("\u97ec", "tao");
        polyphoneMap.put("\u7693", "hao");
        polyphoneMap.put("\u7aa6", "dou");
        polyphoneMap.put("\u909d", "kuang");
        polyphoneMap.put("\u961a", "kan");
        polyphoneMap.put("\u71b9", "xi");
        polyphoneMap.put("\u6f2a", "yi");
        polyphoneMap.put("\u6a28", "xi");
        polyphoneMap.put("\u59dd", "shu");
        polyphoneMap.put("\u747e", "jin");
        polyphoneMap.put("\u8c2f", "qiao");
        polyphoneMap.put("\u8e47", "jian");
        polyphoneMap.put("\u9a9e", "qian");
        polyphoneMap.put("\u946b", "xin");
        polyphoneMap.put("\u7b60", "yun");
        polyphoneMap.put("\u9e9f", "lin");
    }

    /**
     * 取出汉字对应的asc码 取一个汉字的第一个字节和第二个字节
     *
     * @param cn char 中西文字符
     * @return 0表示当前输入的不是正确的汉字
     */
    public static int getCnAscii(char cn) {
        // Stays null if the GBK charset is unsupported, because the catch below ignores the
        // exception; the length check then returns 0.
        byte[] bytes = null;
        try {
            // GBK uses one byte for ASCII characters and two bytes for characters in its
            // double-byte set, and the length checks below rely on that split.
            bytes = String.valueOf(cn).getBytes("GBK"); // 将字符串采用GBK国标编码成字节数组
        } catch (UnsupportedEncodingException ex) {
        }

        // Zero signals failure to callers, and getFullSpell throws when it sees it. Encodings
        // longer than two bytes are rejected here because only one- and two-byte codes are
        // handled.
        if (bytes == null || bytes.length > 2 || bytes.length <= 0) { // 错误
            return 0;
        }

        if (bytes.length == 1) { // 英文字符
            // The signed byte is returned as is. For an ASCII character this is its ASCII value,
            // so 'A' gives 65, which getSpellByAscii returns unchanged as a one-character string.
            // A character whose single byte is zero yields 0 and is treated as an error.
            return bytes[0];
        }

        if (bytes.length == 2) { // 中文字符
            // Java bytes are signed and GBK lead bytes are above 127, so they arrive negative;
            // adding 256 gives the unsigned value. Example: bytes -80 and -95 give 176 and 161.
            int hightByte = 256 + bytes[0];
            int lowByte = 256 + bytes[1];

            // Joins the bytes big-endian and subtracts 65536 so two-byte codes come out negative.
            // Worked through: 256*176+161 = 45217, and 45217-65536 = -20319, the code of the first
            // table entry, a.
            return (256 * hightByte + lowByte) - 256 * 256;
        }

        return 0; // 错误
    }

    /**
     * 根据ascii码到SpellMap中查找对应的拼音
     *
     * @param ascii int 字符对应的ascii码
     * @return String 拼音
     */
    public static String getSpellByAscii(int ascii) {
        // Positive codes below 160 are single-byte characters and are returned as themselves, so
        // letters, digits and spaces pass through. isSingleByte uses the same range.
        if (ascii > 0 && ascii < 160) { // 单字符
            return (String.valueOf((char) ascii));
        }

        // Codes outside the table's span return null, which makes getFullSpell fall back to
        // polyphoneMap. This includes positive codes of 160 or more and negative codes from -10246
        // to -1.
        if (ascii < -20319 || ascii > -10247) { // 不知道的字符
            return null;
        }

        // Linear scan over the syllables in insertion order, which depends on initSpellTable
        // having put the codes in ascending order.
        Set keySet = spellAsciiMap.keySet();
        Iterator it = keySet.iterator();

        // spell0 and asciiRang0 remember the previous entry, whose range ends where the current
        // entry's code begins.
        String spell0 = null;
        String spell = null;

        // Seeded with the first table code so the first comparison already has a lower bound.
        int asciiRang0 = -20319;
        int asciiRang = 0;

        while (it.hasNext()) {
            spell = (String) it.next();

            Object valObj = spellAsciiMap.get(spell);

            // Every value put by putSpell is an Integer, so this check passes for each entry.
            if (valObj instanceof Integer) {
                asciiRang = ((Integer) valObj).intValue();

                // Example: -20310 is not below a's -20319 or ai's -20317. When an is read, it
                // falls in [-20317, -20304), so ai, held in spell0, is returned.
                if (ascii >= asciiRang0 && ascii < asciiRang) { // 按照拼音排序比较ascii码，如果“介于”两个ascii之间，则取两个ascii中的前面一个ascii对应的拼音
                    return (spell0 == null) ? spell : spell0;
                } else {
                    spell0 = spell;

                    // Raises the lower bound to this entry's code, so the next iteration tests the
                    // range that starts here.
                    asciiRang0 = asciiRang;
                }
            }
        }

        // Codes from the last entry, -10254, up to -10247 reach this point, because no later entry
        // closes that range, so they take the last entry's syllable.
        return spell0;
    }

    /**
     * 是否是单字节
     * @param ascii int ascii码
     * @return boolean 是否是单字节
     */
    private static boolean isSingleByte(int ascii) {
        // getFullSpell uses this to decide whether to cut a syllable. Every other code counts as
        // multi-byte, including codes that got no syllable from the table.
        if (ascii > 0 && ascii < 160) {
            return true;
        }

        return false;
    }

    /**
     * 获得汉字的全拼  西文不转换
     * @param cnStr String 字符串
     * @return String 拼音，出错时为null
     */
    public static String getFullSpell(String cnStr) {
        String returnString = null;

        try {
            // Full lowercase syllables with nothing cut. Any failure on any character, such as one
            // found in neither table, makes the whole result null rather than a partial string.
            returnString = getFullSpell(cnStr, false, false);
        } catch (Exception ex) {
        }

        return returnString;
    }

    /**
     * 获得汉字的拼音
     *
     * @param cnStr String 汉字字符串
     * @param isOnlyFirstSpell boolean 是否获得拼音的第一个字母
     * @param isUpperCase boolean 结果是否转换成大写拼音
     * @throws Exception 没有找到对应汉字的拼音
     * @return String 拼音
     */
    public static String getFullSpell(String cnStr, boolean isOnlyFirstSpell, boolean isUpperCase) throws Exception {
        // Null, empty or whitespace-only input is returned as given, so null stays null and "  "
        // stays "  ".
        if (null == cnStr || "".equals(cnStr.trim())) {
            return cnStr;
        }

        boolean isChinese = false;

        // Works on UTF-16 chars, not code points, and each char is encoded on its own by
        // getCnAscii.
        char[] chars = cnStr.toCharArray();

        // retuBuf collects the syllables in input order; resultBuf receives a copy of it at the
        // end.
        StringBuffer retuBuf = new StringBuffer();
        StringBuffer resultBuf = new StringBuffer();

        int Len = chars.length;
        for (int i = 0; i < Len; i++) {
            int ascii = getCnAscii(chars[i]);

            // getCnAscii returns zero for an encoding failure, an encoding longer than two bytes,
            // or a character whose single byte is zero. Any of these aborts the whole conversion.
            if (ascii == 0) {
                throw new Exception("获取asc码错误!! ");
            } else {
                String spell = getSpellByAscii(ascii);

                // Only multi-byte characters are shortened or upper-cased, so a single-byte
                // character such as 'a' stays as it is whatever isUpperCase says. With
                // isOnlyFirstSpell false, isUpperCase has no effect and syllables stay lowercase.
                if (!isSingleByte(ascii)) {
                    if (isOnlyFirstSpell) {
                        if (spell != null && spell.length() > 0) {
                            // Keeps only the initial letter: zhang becomes z, or Z when
                            // isUpperCase is set. When spell is null, the polyphoneMap branch
                            // below does the cutting instead.
                            spell = spell.substring(0, 1);

                            if (isUpperCase) {
                                spell = spell.toUpperCase();
                            }
                        }
                    }

                    isChinese = true;
                }

                // 码值区间内查不到拼音时，到补充表中按字查找
                if (spell == null) {
                    // Reached when the code lies outside the range table. The char is turned into
                    // a one-character string so it can match polyphoneMap's keys.
                    String str = (String) polyphoneMap.get(chars[i] + "");

                    if (str == null) {
                        // A character found in neither table aborts the conversion; the
                        // one-argument getFullSpell and getFirstSpell turn this into null.
                        throw new Exception("获取拼音错误!! ");
                    } else {
                        // A syllable from polyphoneMap is cut and upper-cased in the same way as
                        // one found by code range.
                        if (isOnlyFirstSpell) {
                            // substring(0, 1) needs a non-empty syllable, and every value put in
                            // polyphoneMap has at least one letter.
                            str = str.substring(0, 1);

                            if (isUpperCase) {
                                str = str.toUpperCase();
                            }
                        }
                        // Syllables are appended with no separator, so two characters become one
                        // run of letters; spaces appear only where the input itself had them.
                        retuBuf.append(str);
                    }
                } else {
                    // Single-byte characters reach here with spell holding the character itself,
                    // from getSpellByAscii's pass-through branch.
                    retuBuf.append(spell);
                }
            }
        }

        if (isChinese) {
            resultBuf.append(retuBuf.toString());
        } else {
            resultBuf.append(retuBuf.toString());
        }

        return resultBuf.toString();
    }

    /**
     * 获得汉字的拼音的第一位
     * @param cnStr String
     * @param isUpperCase boolean
     * @return String
     */
    public static String getFirstSpell(String cnStr, boolean isUpperCase) {
        String returnString = null;

        try {
            // Gives initials only: each Chinese character contributes the first letter of its
            // syllable, and single-byte characters are copied as they are. Returns null if any
            // character fails, and null for null input.
            returnString = getFullSpell(cnStr, true, isUpperCase);
        } catch (Exception ex) {
        }

        return returnString;
    }

    /**
     * Demonstration entry point that converts a fixed sample string with the one-argument
     * getFullSpell.
     */
    public static void main(String[] args) {
        String str = null;

        try {
            str = "青海省果落藏族自治州";
        } catch (Exception ex) {
        }

        // Prints Spell=null if any character of the sample has no syllable in either table, since
        // the one-argument getFullSpell hides the exception.
        System.out.println("Spell=" + getFullSpell(str));
    }
}
