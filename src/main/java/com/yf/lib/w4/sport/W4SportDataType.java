package com.yf.lib.w4.sport;

/**
 * Block type codes for the one-byte type field in the block header; values must stay unique and
 * within 0 to 255.
 */
public class W4SportDataType {
    public static final int YFSportDataTypeGPSTime = 100;
    // स्थान अक्षांश, स्थान अक्षांश: 8 बाइट्स, आउटपुट डेटा = स्थान अक्षांश/10000000*1.000000
    public static final int YFSportDataTypeGPSLatitude = 101;
    // स्थान देशांतर, स्थान देशांतर: 8 बाइट्स, आउटपुट डेटा = स्थान देशांतर/10000000*1.000000।
    public static final int YFSportDataTypeGPSLongitude = 102;
    // स्थान ऊंचाई, स्थान ऊंचाई: 8 बाइट्स, आउटपुट डेटा = स्थान ऊंचाई/10000000*1.000000।
    public static final int YFSportDataTypeGPSAltitude = 103;
    // स्थान क्षैतिज आत्मविश्वास कारक, डेटा को 2 डेस * 0.1 में आउटपुट करता है।
    public static final int YFSportDataTypeGPSHdop = 104;
    // खड़ी शुद्धता
    public static final int YFSportDataTypeGPSVdop = 105;
    // लोकेशन स्पीड, लोकेशन स्पीड: 2 बाइट्स, आउटपुट डेटा = लोकेशन स्पीड*1.000000।
    public static final int YFSportDataTypeGPSSpeed = 106;
    // हृदय गति
    public static final int YFSportDataTypeHeart = 107;
    // कदम आवृत्ति
    public static final int YFSportDataTypeStepMinute = 108;
    public static final int YFSportDataTypeStepSecond = 109;
    public static final int YFSportDataTypeCircleSpeed = 110;
    //Swim
    public static final int YFSportDataTypeSwimLap = 0x6F;
    public static final int YFSportDataTypeSwimSummary = 0x70;
    public static final int YFSportDataTypeSwimStrkRate = 0x74;
    public static final int YFSportDataTypePauseInfo = 0x71;
    // कदम चौड़ाई आवृत्ति
    public static final int YFSportDataTypeStepWideInfo = 0x72;
    // GCS_MODE_RIDE का क्रैंक रोटेशन फ़्रीक्वेंसी डेटा
    public static final int YFSportDataTypeCadence = 0x73;
    // हृदय गति डेटा
    public static final int YFSportDataTypeCadenceHeart = 0x7E;
    // हृदय गति स्तर
    public static final int YFSportDataTypeCadenceHeartLevel = 0x7F;
    // ट्रस्ट लेवल
    public static final int YFSportDataTypeTrustLevelHeart = 0x7B;
    // गति: मान / 100, इकाई km/h
    public static final int YFSportDataTypeCadencePace = 0x82;
    // Höhe
    public static final int YFSportDataTypeCadenceAltitude = 0x84;
    // Kalorien
    public static final int YFSportDataTypeCadenceCalories = 0x83;
    //SportRealTimeDataTypeSummaryInfo
    public static final int YFSportDataTypeCorosSummaryInfo=0x80;
    public static final int YFSportDataTypeCorosLapInfo=0x81;

    /**
     * These JNI codes are not matched by the block dispatch here and are skipped on unpack.
     */
    public static final int YFSportDataTypeJniLabelExtension = 0x58;
    public static final int YFSportDataTypeJniSportTimeSegment = 0x5a;
    public static final int YFSportDataTypeJniFitnessParseStatus = 0x59;
    public static final int YFSportDataTypeJniLocation = 0x5b;
    public static final int YFSportDataTypeJniLabelAcc = 0x5c;
    public static final int YFSportDataTypeJniLabelSleep = 0x5d;
    public static final int YFSportDataTypeJniParseStauts = 0x5e;
    public static final int YFSportDataTypeJniWeLoopDay = 0x5f;
    //Zeitzone
    public static final int YFSportDataTypeJniTimezone = 0x60;
    //Minute speichert Daten im JNI-Modus
    public static final int YFSportDataTypeJniMinute = 0x62;
    //Label Speichert eine einzelne Bearbeitungstabelle im JNI-Modus
    public static final int YFSportDataTypeJniLabel = 0x63;
    //   Herzfrequenz speichert eine einzelne Bearbeitungstabelle im JNI-Modus
    public static final int YFSportDataTypeJniHeart = 0x61;

    public static final int YFSportDataTypeCorosRunLapInfo = 0x78;  //Coros Lauf LAP_Information
    public static final int YFSportDataTypeCorosSwimSummary = 0x77; //Coros beim Schwimmen erhält die Zusammenfassung der Ergebnisse

    public static final int YFSportDataTypeCorosGapSummary = 0x76;
    public static final int YFSportDataTypeCorosRidingSummary = 0x75;  //Coros Fahrsport Summary
    public static final int YFSportDataTypeCorosBicycleLapInfo = 0x79; //Coros Radsport LAP_Information
    public static final int YFSportDataTypeCorosSwimLap = 0x7A; //Coros Schwimmen LAP_Information
}
