/*
 * Stand-in for the maker's native parser w4-jni (not served): the natives of
 * com.yf.lib.w4.sport.W4Parser that a job reaches. The watch stand-in sends its records already
 * in the layouts that the Java readers parse, so the parsers hand back their input range; no
 * sleep staging or other algorithm of the maker's is done here.
 */
#include <jni.h>

/* a copy of buf[offset, offset + length) */
static jbyteArray range(JNIEnv *env, jbyteArray buf, jint offset, jint length) {
    jbyteArray out = (*env)->NewByteArray(env, length);
    jbyte *bytes = (*env)->GetByteArrayElements(env, out, NULL);
    (*env)->GetByteArrayRegion(env, buf, offset, length, bytes);
    (*env)->ReleaseByteArrayElements(env, out, bytes, 0);
    return out;
}

JNIEXPORT jint JNICALL Java_com_yf_lib_w4_sport_W4Parser_getByteCountOfPointer(JNIEnv *env, jclass c) {
    return sizeof(void *);
}

JNIEXPORT void JNICALL Java_com_yf_lib_w4_sport_W4Parser_setDebug(JNIEnv *env, jclass c, jint isDebug) {
}

JNIEXPORT jlong JNICALL Java_com_yf_lib_w4_sport_W4Parser_getVersionCode(JNIEnv *env, jclass c) {
    return 1;
}

JNIEXPORT jbyteArray JNICALL Java_com_yf_lib_w4_sport_W4Parser_doParseToBuffer(JNIEnv *env, jclass c,
        jbyteArray lastStatus, jbyteArray buf, jint offset, jint length, jbyteArray personInfo,
        jbyteArray newTimezone, jbyteArray wifiLocate, jint wifiOffset, jint wifiLength, jlong fixedTime) {
    return range(env, buf, offset, length);
}

JNIEXPORT jbyteArray JNICALL Java_com_yf_lib_w4_sport_W4Parser_doParseSportData(JNIEnv *env, jclass c,
        jbyteArray data, jint length, jbyteArray devName, jint devNameLength) {
    return range(env, data, 0, length);
}

JNIEXPORT jbyteArray JNICALL Java_com_yf_lib_w4_sport_W4Parser_doParseSwimSummary(JNIEnv *env, jclass c,
        jbyteArray data, jint length) {
    return range(env, data, 0, length);
}

JNIEXPORT jbyteArray JNICALL Java_com_yf_lib_w4_sport_W4Parser_doParseSwimLapInfos(JNIEnv *env, jclass c,
        jbyteArray data, jint length, jbyte swimType) {
    return range(env, data, 0, length);
}

JNIEXPORT jbyteArray JNICALL Java_com_yf_lib_w4_sport_W4Parser_doRefreshOld2NewSportData(JNIEnv *env, jclass c,
        jbyteArray data, jint length) {
    return range(env, data, 0, length);
}

/* 1 (fast) from 100 steps a minute on */
JNIEXPORT jint JNICALL Java_com_yf_lib_w4_sport_W4Parser_getWalkType(JNIEnv *env, jclass c, jint maxStep, jint minute) {
    return minute > 0 && maxStep / minute >= 100 ? 1 : 0;
}

JNIEXPORT jint JNICALL Java_com_yf_lib_w4_sport_W4Parser_getDistanceInCmFromStep(JNIEnv *env, jclass c,
        jint step, jint minute, jshort stride) {
    return step * stride;
}
