/*
 * Static helpers and shared constants for a translation feature: a one-time loader that reads the
 * language.json asset into a shared string, and lookups that turn a compact locale code such as
 * enUS into a localized string from the app's string resources. The lookups differ mainly in how
 * they prefix the code before matching: getCountryName matches it bare, getRegion adds r_, and the
 * two offline lookups add offline_ or offline_downloading_. getCountryName and getRegion return an
 * empty string for unknown codes, while the offline lookups fall back to their enUS entry.
 * JSON_TRANSLATION stays null until initLang fills it. The class also carries five int constants
 * and the Serial Port Profile UUID, which no method here uses.
 */
package com.solreto.note.translate.model;

import android.content.Context;
import android.content.res.AssetManager;

import com.solreto.note.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.UUID;

/**
 * Has only static members; each method takes a Context solely to reach the asset manager or the
 * string resources.
 */
public class BltContant {
    /**
     * Five distinct, consecutive int codes from 1000 to 1004; nothing in this class reads them, so
     * their meaning lies with whatever code compares against them.
     */
    public static final int BLUE_TOOTH_OPEN = 1000;
    public static final int BLUE_TOOTH_CLOSE = 1001;
    public static final int BLUE_TOOTH_SEARTH = 1002;
    public static final int  BLUE_TOOTH_MY_SEARTH = 1003;
    public static final  int BLUE_TOOTH_CLEAR = 1004;
    /**
     * The 16-bit Serial Port Profile identifier 0x1101 placed into the Bluetooth base UUID; it is
     * static but not final, so an assignment anywhere changes it for every user of the class.
     */
    public static UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"); //蓝牙规定 UUID固定
    /**
     * Whole text of the language.json asset once initLang has run, with its line breaks removed;
     * null before that, and an empty or partial string if the read failed.
     */
    public static String JSON_TRANSLATION = null;

    /**
     * Reads an asset fully and returns it as one string; lines are appended without their
     * terminators, so a file holding {"a": on one line and 1} on the next comes back as {"a":1}.
     * It never throws for a missing or unreadable asset: the IOException is printed and whatever
     * was read so far, possibly an empty string, is returned.
     */
    public static String getAssetsJsonStr(String jsonName, Context context) {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            // The AssetManager belongs to the Context and is not closed here; only the stream
            // opened from it is.
            AssetManager assetManager = context.getAssets();
            // try-with-resources closes the reader, and with it the asset stream, even when
            // readLine throws partway through; InputStreamReader decodes the bytes with the
            // platform default charset.
            try (BufferedReader bf = new BufferedReader(new InputStreamReader(
                    assetManager.open(jsonName)))) {
                String line;
                // readLine returns null at end of stream, which ends the loop; an empty asset
                // never enters the body and yields an empty string.
                while ((line = bf.readLine()) != null) {
                    stringBuilder.append(line);
                }
            }
        } catch (IOException e) {
            // The failure is only logged, so a caller cannot tell a read error from an asset that
            // is really empty.
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

    /**
     * Maps a compact code of language letters directly followed by region letters, such as enUS or
     * ptBR, to the string resource of the same name. Matching is exact and case-sensitive, so enus
     * or en_US return an empty string. A null language throws NullPointerException, because a
     * switch on a null String does.
     */
    public static String getCountryName(Context context, String language) {
        // A String switch compares hash codes and then equals, so the order of the cases has no
        // effect on the result; a new code can go anywhere, but each label may appear only once or
        // the class will not compile.
        switch (language) {
            // Nothing here parses the code, so a language part longer than two letters, as in this
            // first label, matches like any other key.
            case "filPH":
                return context.getString(R.string.filPH);
            case "afZA":
                return context.getString(R.string.afZA);
            case "amET":
                return context.getString(R.string.amET);
            case "arAE":
                return context.getString(R.string.arAE);
            case "arBH":
                return context.getString(R.string.arBH);
            case "arDZ":
                return context.getString(R.string.arDZ);
            case "arEG":
                return context.getString(R.string.arEG);
            case "arIL":
                return context.getString(R.string.arIL);
            case "arIQ":
                return context.getString(R.string.arIQ);
            case "arJO":
                return context.getString(R.string.arJO);
            case "arKW":
                return context.getString(R.string.arKW);
            case "arLB":
                return context.getString(R.string.arLB);
            case "arLY":
                return context.getString(R.string.arLY);
            case "arMA":
                return context.getString(R.string.arMA);
            case "arPS":
                return context.getString(R.string.arPS);
            case "arQA":
                return context.getString(R.string.arQA);
            case "arSA":
                return context.getString(R.string.arSA);
            case "arSY":
                return context.getString(R.string.arSY);
            case "arTN":
                return context.getString(R.string.arTN);
            case "arYE":
                return context.getString(R.string.arYE);
            case "azAZ":
                return context.getString(R.string.azAZ);
            case "bgBG":
                return context.getString(R.string.bgBG);
            case "bnBD":
                return context.getString(R.string.bnBD);
            case "bsBA":
                return context.getString(R.string.bsBA);
            case "caES":
                return context.getString(R.string.caES);
            case "csCZ":
                return context.getString(R.string.csCZ);
            case "daDK":
                return context.getString(R.string.daDK);
            case "deAT":
                return context.getString(R.string.deAT);
            case "deCH":
                return context.getString(R.string.deCH);
            case "deDE":
                return context.getString(R.string.deDE);
            case "elGR":
                return context.getString(R.string.elGR);
            case "enUS":
                return context.getString(R.string.enUS);
            case "enIN":
                return context.getString(R.string.enIN);
            case "enGB":
                return context.getString(R.string.enGB);
            case "enAU":
                return context.getString(R.string.enAU);
            case "enCA":
                return context.getString(R.string.enCA);
            case "enHK":
                return context.getString(R.string.enHK);
            case "enIE":
                return context.getString(R.string.enIE);
            case "enZA":
                return context.getString(R.string.enZA);
            case "enGH":
                return context.getString(R.string.enGH);
            case "enKE":
                return context.getString(R.string.enKE);
            case "enNG":
                return context.getString(R.string.enNG);
            case "enNZ":
                return context.getString(R.string.enNZ);
            case "enPH":
                return context.getString(R.string.enPH);
            case "enTZ":
                return context.getString(R.string.enTZ);
            case "enPK":
                return context.getString(R.string.enPK);
            case "enSG":
                return context.getString(R.string.enSG);
            case "esCO":
                return context.getString(R.string.esCO);
            case "esES":
                return context.getString(R.string.esES);
            case "esGQ":
                return context.getString(R.string.esGQ);
            case "esMX":
                return context.getString(R.string.esMX);
            case "esUS":
                return context.getString(R.string.esUS);
            case "esAR":
                return context.getString(R.string.esAR);
            case "esBO":
                return context.getString(R.string.esBO);
            case "esCL":
                return context.getString(R.string.esCL);
            case "esCR":
                return context.getString(R.string.esCR);
            case "esCU":
                return context.getString(R.string.esCU);
            case "esDO":
                return context.getString(R.string.esDO);
            case "esEC":
                return context.getString(R.string.esEC);
            case "esSV":
                return context.getString(R.string.esSV);
            case "esGT":
                return context.getString(R.string.esGT);
            case "esHN":
                return context.getString(R.string.esHN);
            case "esNI":
                return context.getString(R.string.esNI);
            case "esPA":
                return context.getString(R.string.esPA);
            case "esPY":
                return context.getString(R.string.esPY);
            case "esPE":
                return context.getString(R.string.esPE);
            case "esPR":
                return context.getString(R.string.esPR);
            case "esUY":
                return context.getString(R.string.esUY);
            case "esVE":
                return context.getString(R.string.esVE);
            case "etEE":
                return context.getString(R.string.etEE);
            case "euES":
                return context.getString(R.string.euES);
            // This label sits outside the alphabetical order around it; since only equality
            // matters, its position changes nothing.
            case "arOM":
                return context.getString(R.string.arOM);
            case "faIR":
                return context.getString(R.string.faIR);
            case "fiFI":
                return context.getString(R.string.fiFI);
            case "frBE":
                return context.getString(R.string.frBE);
            case "frCA":
                return context.getString(R.string.frCA);
            case "frCH":
                return context.getString(R.string.frCH);
            case "frFR":
                return context.getString(R.string.frFR);
            case "gaIE":
                return context.getString(R.string.gaIE);
            case "glES":
                return context.getString(R.string.glES);
            case "guIN":
                return context.getString(R.string.guIN);
            case "hiIN":
                return context.getString(R.string.hiIN);
            case "hrHR":
                return context.getString(R.string.hrHR);
            case "huHU":
                return context.getString(R.string.huHU);
            case "hyAM":
                return context.getString(R.string.hyAM);
            case "idID":
                return context.getString(R.string.idID);
            case "isIS":
                return context.getString(R.string.isIS);
            case "itCH":
                return context.getString(R.string.itCH);
            case "itIT":
                return context.getString(R.string.itIT);
            case "iwIL":
                return context.getString(R.string.iwIL);
            case "jaJP":
                return context.getString(R.string.jaJP);
            case "jvID":
                return context.getString(R.string.jvID);
            case "kaGE":
                return context.getString(R.string.kaGE);
            case "kkKZ":
                return context.getString(R.string.kkKZ);
            case "kmKH":
                return context.getString(R.string.kmKH);
            case "knIN":
                return context.getString(R.string.knIN);
            case "koKR":
                return context.getString(R.string.koKR);
            case "loLA":
                return context.getString(R.string.loLA);
            case "ltLT":
                return context.getString(R.string.ltLT);
            case "lvLV":
                return context.getString(R.string.lvLV);
            case "mkMK":
                return context.getString(R.string.mkMK);
            case "mlIN":
                return context.getString(R.string.mlIN);
            case "mnMN":
                return context.getString(R.string.mnMN);
            case "mrIN":
                return context.getString(R.string.mrIN);
            case "msMY":
                return context.getString(R.string.msMY);
            case "mtMT":
                return context.getString(R.string.mtMT);
            case "myMM":
                return context.getString(R.string.myMM);
            case "neNP":
                return context.getString(R.string.neNP);
            case "nlNL":
                return context.getString(R.string.nlNL);
            case "noNO":
                return context.getString(R.string.noNO);
            case "plPL":
                return context.getString(R.string.plPL);
            case "psAF":
                return context.getString(R.string.psAF);
            case "ptBR":
                return context.getString(R.string.ptBR);
            case "ptPT":
                return context.getString(R.string.ptPT);
            case "roRO":
                return context.getString(R.string.roRO);
            case "ruRU":
                return context.getString(R.string.ruRU);
            case "siLK":
                return context.getString(R.string.siLK);
            case "skSK":
                return context.getString(R.string.skSK);
            case "slSI":
                return context.getString(R.string.slSI);
            case "sqAL":
                return context.getString(R.string.sqAL);
            case "srRS":
                return context.getString(R.string.srRS);
            case "suID":
                return context.getString(R.string.suID);
            case "svSE":
                return context.getString(R.string.svSE);
            case "swKE":
                return context.getString(R.string.swKE);
            case "swTZ":
                return context.getString(R.string.swTZ);
            case "taIN":
                return context.getString(R.string.taIN);
            case "taMY":
                return context.getString(R.string.taMY);
            case "taSG":
                return context.getString(R.string.taSG);
            case "taLK":
                return context.getString(R.string.taLK);
            case "teIN":
                return context.getString(R.string.teIN);
            case "thTH":
                return context.getString(R.string.thTH);
            case "trTR":
                return context.getString(R.string.trTR);
            case "ukUA":
                return context.getString(R.string.ukUA);
            case "urIN":
                return context.getString(R.string.urIN);
            case "urPK":
                return context.getString(R.string.urPK);
            case "uzUZ":
                return context.getString(R.string.uzUZ);
            case "viVN":
                return context.getString(R.string.viVN);
            case "zhTW":
                return context.getString(R.string.zhTW);
            case "zuZA":
                return context.getString(R.string.zuZA);
            // The last labels of this switch are not in alphabetical order either, so checking
            // whether a code is present means scanning the whole list.
            case "nlBE":
                return context.getString(R.string.nlBE);
            case "bnIN":
                return context.getString(R.string.bnIN);
            // This key has no region part, and the two after it are longer than four letters; each
            // still needs an exact match.
            case "zh":
                return context.getString(R.string.zh);
            case "yueHantHK":
                return context.getString(R.string.yueHantHK);
            case "paGuruIN":
                return context.getString(R.string.paGuruIN);
            // Any unlisted code yields an empty string, not an exception. getRegion holds a
            // parallel switch over r_-prefixed keys, and the two switches share no table, so a
            // code added to only one of them returns an empty string from the other.
            default:
                return "";
        }
    }

    /**
     * Loads language.json into JSON_TRANSLATION while the field is still null. Being synchronized
     * on the class, concurrent first calls read the asset once: the second caller waits, then
     * finds the field set and skips the read. A failed read still stores a non-null string,
     * possibly empty, so later calls do not read again.
     */
    public static synchronized void initLang(Context context){
        // The null check runs inside the lock, so it cannot interleave with another initLang call.
        if (JSON_TRANSLATION == null) {
            JSON_TRANSLATION = getAssetsJsonStr("language.json", context);
        }
    }

    /**
     * Returns the offline-download label for one of nine codes: zh, zhTW, enUS, frFR, deDE, ruRU,
     * koKR, jaJP and esES. For example, jaJP becomes offline_jaJP and returns
     * R.string.offline_jaJP; any other code gets the enUS label, so the result is never empty.
     */
    public static String getOfflineDownload(Context context, String offlineData) {
        // Codes starting with r_ are left unprefixed, so r_jaJP matches no case and returns the
        // enUS label; an input already starting with offline_ gets a second prefix and falls back
        // the same way. Null skips the prefixing and then throws NullPointerException at the
        // switch.
        if (offlineData != null && !offlineData.startsWith("r_")){
            offlineData = "offline_" + offlineData;
        }
        switch (offlineData) {
            case "offline_zhTW":
                return context.getString(R.string.offline_zhTW);
            case "offline_zh":
                return context.getString(R.string.offline_zh);
            case "offline_enUS":
                return context.getString(R.string.offline_enUS);
            case "offline_frFR":
                return context.getString(R.string.offline_frFR);
            case "offline_deDE":
                return context.getString(R.string.offline_deDE);
            case "offline_ruRU":
                return context.getString(R.string.offline_ruRU);
            case "offline_koKR":
                return context.getString(R.string.offline_koKR);
            case "offline_jaJP":
                return context.getString(R.string.offline_jaJP);
            case "offline_esES":
                return context.getString(R.string.offline_esES);
            // The fallback reuses the enUS resource, so the caller receives the same string for an
            // enUS request and for an unknown code.
            default:
                return context.getString(R.string.offline_enUS);
        }
    }

    /**
     * Same nine codes and enUS fallback as getOfflineDownload, but with the prefix
     * offline_downloading_; for example, deDE becomes offline_downloading_deDE and returns the
     * resource with that name.
     */
    public static String getOfflineDownloading(Context context, String offlineData) {
        // Every non-null code is prefixed here, with no r_ exception, so r_deDE becomes
        // offline_downloading_r_deDE and falls to the default; null still reaches the switch and
        // throws NullPointerException.
        if (offlineData != null){
            offlineData = "offline_downloading_" + offlineData;
        }
        switch (offlineData) {
            case "offline_downloading_zhTW":
                return context.getString(R.string.offline_downloading_zhTW);
            case "offline_downloading_zh":
                return context.getString(R.string.offline_downloading_zh);
            case "offline_downloading_enUS":
                return context.getString(R.string.offline_downloading_enUS);
            case "offline_downloading_frFR":
                return context.getString(R.string.offline_downloading_frFR);
            case "offline_downloading_deDE":
                return context.getString(R.string.offline_downloading_deDE);
            case "offline_downloading_ruRU":
                return context.getString(R.string.offline_downloading_ruRU);
            case "offline_downloading_koKR":
                return context.getString(R.string.offline_downloading_koKR);
            case "offline_downloading_jaJP":
                return context.getString(R.string.offline_downloading_jaJP);
            case "offline_downloading_esES":
                return context.getString(R.string.offline_downloading_esES);
            // Any unmatched code lands here, including an empty string, which becomes
            // offline_downloading_ and matches nothing.
            default:
                return context.getString(R.string.offline_downloading_enUS);
        }
    }

    /**
     * Looks up the string stored under r_ plus the code. Because the prefix is added only when it
     * is missing, enUS and r_enUS both resolve to R.string.r_enUS. Unknown codes return an empty
     * string, and null throws NullPointerException at the switch.
     */
    public static String getRegion(Context context, String language) {
        // The startsWith check keeps an already-prefixed code from becoming r_r_enUS, which would
        // match no case.
        if (language != null && !language.startsWith("r_")) {
            language = "r_" + language;
        }
        switch (language) {
            // The first three labels break from the alphabetical order of the rest; position has
            // no effect on matching.
            case "r_yueHantHK":
                return context.getString(R.string.r_yueHantHK);
            case "r_paGuruIN":
                return context.getString(R.string.r_paGuruIN);
            case "r_zh":
                return context.getString(R.string.r_zh);
            case "r_afZA":
                return context.getString(R.string.r_afZA);
            case "r_amET":
                return context.getString(R.string.r_amET);
            case "r_arAE":
                return context.getString(R.string.r_arAE);
            case "r_arBH":
                return context.getString(R.string.r_arBH);
            case "r_arDZ":
                return context.getString(R.string.r_arDZ);
            case "r_arEG":
                return context.getString(R.string.r_arEG);
            case "r_arIL":
                return context.getString(R.string.r_arIL);
            case "r_arIQ":
                return context.getString(R.string.r_arIQ);
            case "r_arJO":
                return context.getString(R.string.r_arJO);
            case "r_arKW":
                return context.getString(R.string.r_arKW);
            case "r_arLB":
                return context.getString(R.string.r_arLB);
            case "r_arLY":
                return context.getString(R.string.r_arLY);
            case "r_arMA":
                return context.getString(R.string.r_arMA);
            case "r_arOM":
                return context.getString(R.string.r_arOM);
            case "r_arPS":
                return context.getString(R.string.r_arPS);
            case "r_arQA":
                return context.getString(R.string.r_arQA);
            case "r_arSA":
                return context.getString(R.string.r_arSA);
            case "r_arSY":
                return context.getString(R.string.r_arSY);
            case "r_arTN":
                return context.getString(R.string.r_arTN);
            case "r_arYE":
                return context.getString(R.string.r_arYE);
            case "r_azAZ":
                return context.getString(R.string.r_azAZ);
            case "r_bgBG":
                return context.getString(R.string.r_bgBG);
            case "r_bnBD":
                return context.getString(R.string.r_bnBD);
            case "r_bnIN":
                return context.getString(R.string.r_bnIN);
            case "r_bsBA":
                return context.getString(R.string.r_bsBA);
            case "r_caES":
                return context.getString(R.string.r_caES);
            case "r_csCZ":
                return context.getString(R.string.r_csCZ);
            case "r_daDK":
                return context.getString(R.string.r_daDK);
            case "r_deAT":
                return context.getString(R.string.r_deAT);
            case "r_deCH":
                return context.getString(R.string.r_deCH);
            case "r_deDE":
                return context.getString(R.string.r_deDE);
            case "r_elGR":
                return context.getString(R.string.r_elGR);
            case "r_enAU":
                return context.getString(R.string.r_enAU);
            case "r_enCA":
                return context.getString(R.string.r_enCA);
            case "r_enGB":
                return context.getString(R.string.r_enGB);
            case "r_enGH":
                return context.getString(R.string.r_enGH);
            case "r_enHK":
                return context.getString(R.string.r_enHK);
            case "r_enIE":
                return context.getString(R.string.r_enIE);
            case "r_enIN":
                return context.getString(R.string.r_enIN);
            case "r_enKE":
                return context.getString(R.string.r_enKE);
            case "r_enNG":
                return context.getString(R.string.r_enNG);
            case "r_enNZ":
                return context.getString(R.string.r_enNZ);
            case "r_enPH":
                return context.getString(R.string.r_enPH);
            case "r_enPK":
                return context.getString(R.string.r_enPK);
            case "r_enSG":
                return context.getString(R.string.r_enSG);
            case "r_enTZ":
                return context.getString(R.string.r_enTZ);
            case "r_enUS":
                return context.getString(R.string.r_enUS);
            case "r_enZA":
                return context.getString(R.string.r_enZA);
            case "r_esAR":
                return context.getString(R.string.r_esAR);
            case "r_esBO":
                return context.getString(R.string.r_esBO);
            case "r_esCL":
                return context.getString(R.string.r_esCL);
            case "r_esCO":
                return context.getString(R.string.r_esCO);
            case "r_esCR":
                return context.getString(R.string.r_esCR);
            case "r_esCU":
                return context.getString(R.string.r_esCU);
            case "r_esDO":
                return context.getString(R.string.r_esDO);
            case "r_esEC":
                return context.getString(R.string.r_esEC);
            case "r_esES":
                return context.getString(R.string.r_esES);
            case "r_esGQ":
                return context.getString(R.string.r_esGQ);
            case "r_esGT":
                return context.getString(R.string.r_esGT);
            case "r_esHN":
                return context.getString(R.string.r_esHN);
            case "r_esMX":
                return context.getString(R.string.r_esMX);
            case "r_esNI":
                return context.getString(R.string.r_esNI);
            case "r_esPA":
                return context.getString(R.string.r_esPA);
            case "r_esPE":
                return context.getString(R.string.r_esPE);
            case "r_esPR":
                return context.getString(R.string.r_esPR);
            case "r_esPY":
                return context.getString(R.string.r_esPY);
            case "r_esSV":
                return context.getString(R.string.r_esSV);
            case "r_esUS":
                return context.getString(R.string.r_esUS);
            case "r_esUY":
                return context.getString(R.string.r_esUY);
            case "r_esVE":
                return context.getString(R.string.r_esVE);
            case "r_etEE":
                return context.getString(R.string.r_etEE);
            case "r_euES":
                return context.getString(R.string.r_euES);
            case "r_faIR":
                return context.getString(R.string.r_faIR);
            case "r_fiFI":
                return context.getString(R.string.r_fiFI);
            case "r_frBE":
                return context.getString(R.string.r_frBE);
            case "r_frCA":
                return context.getString(R.string.r_frCA);
            case "r_frCH":
                return context.getString(R.string.r_frCH);
            case "r_frFR":
                return context.getString(R.string.r_frFR);
            case "r_gaIE":
                return context.getString(R.string.r_gaIE);
            case "r_glES":
                return context.getString(R.string.r_glES);
            case "r_guIN":
                return context.getString(R.string.r_guIN);
            case "r_hiIN":
                return context.getString(R.string.r_hiIN);
            case "r_hrHR":
                return context.getString(R.string.r_hrHR);
            case "r_huHU":
                return context.getString(R.string.r_huHU);
            case "r_hyAM":
                return context.getString(R.string.r_hyAM);
            case "r_idID":
                return context.getString(R.string.r_idID);
            case "r_isIS":
                return context.getString(R.string.r_isIS);
            case "r_itCH":
                return context.getString(R.string.r_itCH);
            case "r_itIT":
                return context.getString(R.string.r_itIT);
            case "r_iwIL":
                return context.getString(R.string.r_iwIL);
            case "r_jaJP":
                return context.getString(R.string.r_jaJP);
            case "r_jvID":
                return context.getString(R.string.r_jvID);
            case "r_kaGE":
                return context.getString(R.string.r_kaGE);
            case "r_kkKZ":
                return context.getString(R.string.r_kkKZ);
            case "r_kmKH":
                return context.getString(R.string.r_kmKH);
            case "r_knIN":
                return context.getString(R.string.r_knIN);
            case "r_koKR":
                return context.getString(R.string.r_koKR);
            case "r_loLA":
                return context.getString(R.string.r_loLA);
            case "r_ltLT":
                return context.getString(R.string.r_ltLT);
            case "r_lvLV":
                return context.getString(R.string.r_lvLV);
            case "r_mkMK":
                return context.getString(R.string.r_mkMK);
            case "r_mlIN":
                return context.getString(R.string.r_mlIN);
            case "r_mnMN":
                return context.getString(R.string.r_mnMN);
            case "r_mrIN":
                return context.getString(R.string.r_mrIN);
            case "r_msMY":
                return context.getString(R.string.r_msMY);
            case "r_mtMT":
                return context.getString(R.string.r_mtMT);
            case "r_myMM":
                return context.getString(R.string.r_myMM);
            case "r_neNP":
                return context.getString(R.string.r_neNP);
            case "r_nlBE":
                return context.getString(R.string.r_nlBE);
            case "r_nlNL":
                return context.getString(R.string.r_nlNL);
            case "r_noNO":
                return context.getString(R.string.r_noNO);
            case "r_plPL":
                return context.getString(R.string.r_plPL);
            case "r_psAF":
                return context.getString(R.string.r_psAF);
            case "r_ptBR":
                return context.getString(R.string.r_ptBR);
            case "r_ptPT":
                return context.getString(R.string.r_ptPT);
            case "r_roRO":
                return context.getString(R.string.r_roRO);
            case "r_ruRU":
                return context.getString(R.string.r_ruRU);
            case "r_siLK":
                return context.getString(R.string.r_siLK);
            case "r_skSK":
                return context.getString(R.string.r_skSK);
            case "r_slSI":
                return context.getString(R.string.r_slSI);
            case "r_sqAL":
                return context.getString(R.string.r_sqAL);
            case "r_srRS":
                return context.getString(R.string.r_srRS);
            case "r_suID":
                return context.getString(R.string.r_suID);
            case "r_svSE":
                return context.getString(R.string.r_svSE);
            case "r_swKE":
                return context.getString(R.string.r_swKE);
            case "r_swTZ":
                return context.getString(R.string.r_swTZ);
            case "r_taIN":
                return context.getString(R.string.r_taIN);
            case "r_taLK":
                return context.getString(R.string.r_taLK);
            case "r_taMY":
                return context.getString(R.string.r_taMY);
            case "r_taSG":
                return context.getString(R.string.r_taSG);
            case "r_teIN":
                return context.getString(R.string.r_teIN);
            case "r_thTH":
                return context.getString(R.string.r_thTH);
            case "r_trTR":
                return context.getString(R.string.r_trTR);
            case "r_ukUA":
                return context.getString(R.string.r_ukUA);
            case "r_urIN":
                return context.getString(R.string.r_urIN);
            case "r_urPK":
                return context.getString(R.string.r_urPK);
            case "r_uzUZ":
                return context.getString(R.string.r_uzUZ);
            case "r_viVN":
                return context.getString(R.string.r_viVN);
            case "r_zhTW":
                return context.getString(R.string.r_zhTW);
            case "r_zuZA":
                return context.getString(R.string.r_zuZA);
            // This key comes last here, while getCountryName lists its unprefixed form first; to
            // work in both lookups, a code has to be added to each switch separately.
            case "r_filPH":
                return context.getString(R.string.r_filPH);
            // An empty code becomes r_ and ends up here, as does any unlisted code.
            default:
                return "";
        }
    }
}
