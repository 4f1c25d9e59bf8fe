// Stand-in for the game's native engine (libgame), which cannot be had here: every native of
// jp.co.obranix.framework.GameActivity and Utils prints one line "engine: name(args)" through Java's
// System.out; the returning ones answer from a small table, server addresses from -Dobranix.server.
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define GA(n) JNIEXPORT JNICALL Java_jp_co_obranix_framework_GameActivity_##n
#define UT(n) JNIEXPORT JNICALL Java_jp_co_obranix_framework_Utils_##n
#define B(v) ((v) ? "true" : "false")

static char uid_[256] = "100001";

static jstring str(JNIEnv *e, jbyteArray a)
{
	jclass s = (*e)->FindClass(e, "java/lang/String");
	return (*e)->NewObject(e, s, (*e)->GetMethodID(e, s, "<init>", "([B)V"), a);
}

static char *T(JNIEnv *e, jbyteArray a)
{
	jsize n = a ? (*e)->GetArrayLength(e, a) : 4;
	char *s = malloc(n + 1);
	if (a) (*e)->GetByteArrayRegion(e, a, 0, n, (jbyte *)s); else memcpy(s, "null", 4);
	s[n] = 0;
	return s;
}

static void P(JNIEnv *e, const char *fmt, ...)
{
	va_list ap, aq;
	va_start(ap, fmt);
	va_copy(aq, ap);
	int n = vsnprintf(NULL, 0, fmt, ap) + 8;
	char *s = malloc(n + 1);
	memcpy(s, "engine: ", 8);
	vsnprintf(s + 8, n - 7, fmt, aq);
	va_end(aq);
	va_end(ap);
	jbyteArray a = (*e)->NewByteArray(e, n);
	(*e)->SetByteArrayRegion(e, a, 0, n, (jbyte *)s);
	free(s);
	jclass sys = (*e)->FindClass(e, "java/lang/System");
	jobject out = (*e)->GetStaticObjectField(e, sys, (*e)->GetStaticFieldID(e, sys, "out", "Ljava/io/PrintStream;"));
	jclass ps = (*e)->GetObjectClass(e, out);
	(*e)->CallVoidMethod(e, out, (*e)->GetMethodID(e, ps, "println", "(Ljava/lang/String;)V"), str(e, a));
	(*e)->ExceptionCheck(e);
}

static jstring server(JNIEnv *e)
{
	jclass sys = (*e)->FindClass(e, "java/lang/System");
	jmethodID m = (*e)->GetStaticMethodID(e, sys, "getProperty", "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
	jstring r = (*e)->CallStaticObjectMethod(e, sys, m, (*e)->NewStringUTF(e, "obranix.server"), (*e)->NewStringUTF(e, "http://127.0.0.1:8090"));
	(*e)->ExceptionCheck(e);
	return r;
}

static jobjectArray strs(JNIEnv *e, int n, const char **v)
{
	jobjectArray r = (*e)->NewObjectArray(e, n, (*e)->FindClass(e, "java/lang/String"), NULL);
	for (int i = 0; i < n; i++) (*e)->SetObjectArrayElement(e, r, i, (*e)->NewStringUTF(e, v[i]));
	return r;
}

#define V0(c, n) void c(n)(JNIEnv *e, jclass k) { P(e, #n "()"); }
#define VB(n) void GA(n)(JNIEnv *e, jclass k, jbyteArray a) { char *s = T(e, a); P(e, #n "(%s)", s); free(s); }
#define VI(n) void GA(n)(JNIEnv *e, jclass k, jint a) { P(e, #n "(%d)", (int)a); }
#define VZ(n) void GA(n)(JNIEnv *e, jclass k, jboolean a) { P(e, #n "(%s)", B(a)); }
#define VXY(n) void GA(n)(JNIEnv *e, jclass k, jint t, jint x, jint y) { P(e, #n "(%d, %d, %d)", (int)t, (int)x, (int)y); }
#define SB(n) jstring GA(n)(JNIEnv *e, jclass k, jbyteArray a) { char *s = T(e, a); P(e, #n "(%s)", s); free(s); return str(e, a); }

void GA(onCreateNDK)(JNIEnv *e, jclass k, jbyteArray dir, jbyteArray os, jbyteArray model, jobject as)
{
	char *a = T(e, dir), *b = T(e, os), *c = T(e, model);
	P(e, "onCreateNDK(%s, %s, %s, %s)", a, b, c, as ? "AssetManager" : "null");
	free(a); free(b); free(c);
}
V0(GA, onDestroyNDK)
V0(GA, onEndNDK)
void GA(onStartNDK)(JNIEnv *e, jclass k, jint w, jint h) { P(e, "onStartNDK(%d, %d)", (int)w, (int)h); }
V0(GA, onSuspendNDK)
VB(onResumeNDK)
V0(GA, onUITimerNDK)
VXY(onTouchDownNDK)
VXY(onTouchMoveNDK)
VXY(onTouchUpNDK)
VI(onKeyDownNDK)
VI(onKeyUpNDK)
VB(onImeFinishedNDK)
V0(GA, onImeCanceledNDK)
void GA(onBrowserClosedNDK)(JNIEnv *e, jclass k, jbyteArray result, jbyteArray param, jbyteArray cookie)
{
	char *a = T(e, result), *b = T(e, param), *c = T(e, cookie);
	P(e, "onBrowserClosedNDK(%s, %s, %s)", a, b, c);
	free(a); free(b); free(c);
}
V0(GA, onOfferwallEndNDK)
void GA(onAccountChoosenNDK)(JNIEnv *e, jclass k, jbyteArray a)
{
	char *s = T(e, a);
	P(e, "onAccountChoosenNDK(%s)", s);
	if (a) snprintf(uid_, sizeof uid_, "%s", s);
	free(s);
}
V0(GA, onAccountCanceledNDK)
void GA(onProfileFinishedNDK)(JNIEnv *e, jclass k, jbyteArray a, jint g) { char *s = T(e, a); P(e, "onProfileFinishedNDK(%s, %d)", s, (int)g); free(s); }
void GA(onProfileIgnoredNDK)(JNIEnv *e, jclass k, jbyteArray a, jint g) { char *s = T(e, a); P(e, "onProfileIgnoredNDK(%s, %d)", s, (int)g); free(s); }
V0(GA, onProfileCanceledNDK)
V0(GA, onDialogYesNDK)
V0(GA, onDialogNoNDK)
void GA(onIABFinished)(JNIEnv *e, jclass k, jint r, jint m) { P(e, "onIABFinished(%d, %d)", (int)r, (int)m); }
V0(GA, onFinishVideo)
VZ(setEnableGyro)
void GA(onUpdateGyro)(JNIEnv *e, jclass k, jfloat r, jfloat p, jfloat y) { P(e, "onUpdateGyro(%g, %g, %g)", r, p, y); }
jobjectArray GA(getAppDriverParamNDK)(JNIEnv *e, jclass k)
{
	static const char *v[] = { "1000" };
	P(e, "getAppDriverParamNDK()");
	return strs(e, 1, v);
}
jobjectArray GA(getCARewardParamNDK)(JNIEnv *e, jclass k)
{
	char url[512];
	jstring srv = server(e);
	const char *s = (*e)->GetStringUTFChars(e, srv, NULL);
	snprintf(url, sizeof url, "%s/careward/offerwall", s);
	(*e)->ReleaseStringUTFChars(e, srv, s);
	const char *v[] = { "2000", "3000", url, "careward-api-key", "careward-app-key", "Loading..." };
	P(e, "getCARewardParamNDK()");
	return strs(e, 6, v);
}
SB(nameLengthFilterNDK)
SB(inputFilterNDK)
SB(inputableFilterNDK)
void GA(updateGlobalPositoinNDK)(JNIEnv *e, jclass k, jfloat lo, jfloat la) { P(e, "updateGlobalPositoinNDK(%g, %g)", lo, la); }
VI(notifyLocationErrorNDK)
void GA(notifyNoahState)(JNIEnv *e, jclass k, jboolean c, jboolean b, jboolean w, jboolean o)
{
	P(e, "notifyNoahState(%s, %s, %s, %s)", B(c), B(b), B(w), B(o));
}
VI(notifyNoahRewardNum)
VZ(notifyNewNoahOffer)
VI(notifyNoahPassReviewNDK)
VI(notifyNoahPassBannerNDK)
VB(registerIdNDK)
VZ(sendCheatDeviceReport)
jboolean GA(isNoahPassDebugMode)(JNIEnv *e, jclass k) { P(e, "isNoahPassDebugMode()"); return JNI_FALSE; }
VB(setNoahPassId)
VI(notifyObrariaAgreementDialogResultNDK)
void GA(notifyObrariaMinorsDialogManagerResultNDK)(JNIEnv *e, jclass k, jint r, jint y, jint m)
{
	P(e, "notifyObrariaMinorsDialogManagerResultNDK(%d, %d, %d)", (int)r, (int)y, (int)m);
}

static const char *sysStr[][2] = {
	{ "SYS:BGM", "sync" }, { "SYS:SE", "sync" }, { "SYS:fontPath", "font/default.ttf" },
	{ "LIB:SYS:connectTimeOut", "10000" }, { "LIB:SYS:readTimeOut", "30000" },
	{ "IAP:key", "obranix-iap-aes256-key-000000001" },
	{ "SDK:NP:appId", "np-app-0001" }, { "SDK:NP:key", "np-key-0001" }, { "SDK:NP:offerId", "np-offer-0001" },
	{ "S:CheatDialog/title", "Warning" },
	{ "S:CheatDialog/message", "This game cannot be played on a rooted or debug device.|The game will close." },
	{ "S:ok", "OK" },
};

static const char *sysUrl[] = {
	"/api/version.cgi", "/api/individual.cgi", "/api/auth.cgi", "/api/nickname.cgi", "/api/updateProfile.cgi",
	"/api/iapTrace.cgi", "/api/iap.cgi", "/api/generateUid.cgi", "/web/login.html", "/web/passbook.html",
	"/web/contact.html", "/web/kickban.html", "/web/kick01.html", "/web/kick02.html", "/web/kick03.html",
	"/web/rule.html", "/web/market.cgi", "/web/login.cgi",
};

jstring UT(getSystemStringNDK)(JNIEnv *e, jclass k, jbyteArray key)
{
	char *s = T(e, key);
	jstring r = NULL;
	P(e, "getSystemStringNDK(%s)", s);
	if (!strcmp(s, "U:webSrv") || !strcmp(s, "U:apiSrv")) r = server(e);
	for (size_t i = 0; !r && i < sizeof sysStr / sizeof *sysStr; i++)
		if (!strcmp(s, sysStr[i][0])) r = (*e)->NewStringUTF(e, sysStr[i][1]);
	free(s);
	return r ? r : (*e)->NewStringUTF(e, "");
}
jstring UT(getSystemUrlNDK)(JNIEnv *e, jclass k, jint t)
{
	P(e, "getSystemUrlNDK(%d)", (int)t);
	return (*e)->NewStringUTF(e, t >= 0 && t < (jint)(sizeof sysUrl / sizeof *sysUrl) ? sysUrl[t] : "");
}
jboolean UT(isAccessibleSite)(JNIEnv *e, jclass k, jbyteArray a) { char *s = T(e, a); P(e, "isAccessibleSite(%s)", s); free(s); return JNI_TRUE; }
jstring UT(getUIDNDK)(JNIEnv *e, jclass k) { P(e, "getUIDNDK()"); return (*e)->NewStringUTF(e, uid_); }
jobjectArray UT(getOfferwallSeatingNDK)(JNIEnv *e, jclass k)
{
	static const char *v[] = { "AppDriver", "CAReward" };
	P(e, "getOfferwallSeatingNDK()");
	return strs(e, 2, v);
}
