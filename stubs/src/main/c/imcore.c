// Stand-in for the native core's short-video extension (libimcore): its structs, callbacks and a local upload service.
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/time.h>
#include <unistd.h>

#define J(t, n) JNIEXPORT t JNICALL Java_com_tencent_imcore_internalUgcExtJNI_##n
#define A JNIEnv *e, jclass jc
#define P(x) ((S *)(intptr_t)(x))
#define CB(x) ((Cb *)(intptr_t)(x))
#define BAD 6017
#define NOKEY 6018

typedef struct { char *s[8]; jsize n[8]; jlong l[2]; } S;
typedef struct { jobject ref; int weak; } Cb;
typedef struct Ses { struct Ses *next; S *par, *url; char key[48]; } Ses;

static jclass jni, base[2];
static jmethodID mdone[2], mfail[2];
static pthread_mutex_t mu = PTHREAD_MUTEX_INITIALIZER;
static Ses *sessions;
static unsigned counter;

static void put(S *p, int i, const char *v, jsize n) {
    free(p->s[i]);
    p->s[i] = NULL; p->n[i] = 0;
    if (!v) return;
    p->s[i] = malloc(n + 1);
    memcpy(p->s[i], v, n);
    p->s[i][n] = 0; p->n[i] = n;
}
static void putz(S *p, int i, const char *v) { put(p, i, v, v ? strlen(v) : 0); }
static void sfree(S *p) { if (!p) return; for (int i = 0; i < 8; i++) free(p->s[i]); free(p); }

static jstring sget(JNIEnv *e, jlong p, int i) {
    return p ? (*e)->NewStringUTF(e, P(p)->s[i] ? P(p)->s[i] : "") : NULL;
}
static void sset(JNIEnv *e, jlong p, int i, jstring v) {
    if (!p) return;
    const char *c = v ? (*e)->GetStringUTFChars(e, v, NULL) : NULL;
    putz(P(p), i, c);
    if (c) (*e)->ReleaseStringUTFChars(e, v, c);
}
static jbyteArray bget(JNIEnv *e, jlong p, int i) {
    if (!p) return NULL;
    jbyteArray a = (*e)->NewByteArray(e, P(p)->n[i]);
    if (a && P(p)->n[i]) (*e)->SetByteArrayRegion(e, a, 0, P(p)->n[i], (jbyte *)P(p)->s[i]);
    return a;
}
static void bset(JNIEnv *e, jlong p, int i, jbyteArray v) {
    if (!p) return;
    jbyte *b = v ? (*e)->GetByteArrayElements(e, v, NULL) : NULL;
    put(P(p), i, (char *)b, b ? (*e)->GetArrayLength(e, v) : 0);
    if (b) (*e)->ReleaseByteArrayElements(e, v, b, JNI_ABORT);
}

static void up(JNIEnv *e, jlong p, int k, int fail, jlong r, jint code, jstring s) {
    if (!p || !CB(p)->ref || !jni) return;
    jobject o = (*e)->NewLocalRef(e, CB(p)->ref);
    if (!o) return;
    jclass oc = (*e)->GetObjectClass(e, o);
    if (!(*e)->IsSameObject(e, oc, base[k])) {
        if (fail) (*e)->CallStaticVoidMethod(e, jni, mfail[k], o, code, s);
        else (*e)->CallStaticVoidMethod(e, jni, mdone[k], o, r);
    }
    (*e)->DeleteLocalRef(e, oc);
    (*e)->DeleteLocalRef(e, o);
}
static void failc(JNIEnv *e, jlong p, int k, int code, const char *m) {
    if (!p) return;
    jstring s = (*e)->NewStringUTF(e, m);
    up(e, p, k, 1, 0, code, s);
    (*e)->DeleteLocalRef(e, s);
}
static void setref(JNIEnv *e, Cb *c, jobject o, int weak) {
    if (c->ref) { if (c->weak) (*e)->DeleteWeakGlobalRef(e, c->ref); else (*e)->DeleteGlobalRef(e, c->ref); }
    c->ref = o ? (weak ? (*e)->NewWeakGlobalRef(e, o) : (*e)->NewGlobalRef(e, o)) : NULL;
    c->weak = weak;
}

#define ST(C) J(jlong, new_1##C)(A) { return (jlong)(intptr_t)calloc(1, sizeof(S)); } \
    J(void, delete_1##C)(A, jlong p) { sfree(P(p)); }
#define SF(C, F, I) J(jstring, C##_1##F##_1get)(A, jlong p, jobject o) { return sget(e, p, I); } \
    J(void, C##_1##F##_1set)(A, jlong p, jobject o, jstring v) { sset(e, p, I, v); }
#define BF(F, I) J(jbyteArray, ReqCosParam_1##F##_1get)(A, jlong p, jobject o) { return bget(e, p, I); } \
    J(void, ReqCosParam_1##F##_1set)(A, jlong p, jobject o, jbyteArray v) { bset(e, p, I, v); }
#define LF(F, I) J(jlong, ReqCosParam_1##F##_1get)(A, jlong p, jobject o) { return p ? P(p)->l[I] : 0; } \
    J(void, ReqCosParam_1##F##_1set)(A, jlong p, jobject o, jlong v) { if (p) P(p)->l[I] = v; }
#define CBK(C, K) J(jlong, new_1##C)(A) { return (jlong)(intptr_t)calloc(1, sizeof(Cb)); } \
    J(void, delete_1##C)(A, jlong p) { if (p) { setref(e, CB(p), NULL, 0); free(CB(p)); } } \
    J(void, C##_1director_1connect)(A, jobject o, jlong p, jboolean own, jboolean weak) { if (p) setref(e, CB(p), o, weak); } \
    J(void, C##_1change_1ownership)(A, jobject o, jlong p, jboolean take) { if (p && (!CB(p)->ref || CB(p)->weak != !!take)) setref(e, CB(p), o, take); } \
    J(void, C##_1done)(A, jlong p, jobject o, jlong r, jobject ro) { up(e, p, K, 0, r, 0, NULL); } \
    J(void, C##_1doneSwigExplicit##C)(A, jlong p, jobject o, jlong r, jobject ro) {} \
    J(void, C##_1fail)(A, jlong p, jobject o, jint c, jstring s) { up(e, p, K, 1, 0, c, s); } \
    J(void, C##_1failSwigExplicit##C)(A, jlong p, jobject o, jint c, jstring s) {}

ST(ReqCosParam)
BF(video_1name, 0) BF(cover_1name, 1)
SF(ReqCosParam, video_1type, 2) SF(ReqCosParam, cover_1type, 3)
LF(video_1size, 0) LF(cover_1size, 1)
ST(CosInitParam)
SF(CosInitParam, cos_1appid, 0) SF(CosInitParam, bucket, 1) SF(CosInitParam, region, 2) SF(CosInitParam, cover_1dir, 3)
SF(CosInitParam, video_1dir, 4) SF(CosInitParam, cover_1sign, 5) SF(CosInitParam, video_1sign, 6) SF(CosInitParam, session_1key, 7)
ST(CosUrlResult)
SF(CosUrlResult, file_1id, 0) SF(CosUrlResult, video_1url, 1) SF(CosUrlResult, cover_1url, 2)
CBK(ICallbackWithCosParam, 0)
CBK(ICallbackWithCosUrl, 1)

J(jlong, new_1UGCExtHelper)(A) { return (jlong)(intptr_t)calloc(1, 1); }
J(void, delete_1UGCExtHelper)(A, jlong p) { free((void *)(intptr_t)p); }

J(void, swig_1module_1init)(A) {
    static const char *cn[2] = {"ICallbackWithCosParam", "ICallbackWithCosUrl"};
    char n[128], sig[128];
    jni = (*e)->NewGlobalRef(e, jc);
    for (int k = 0; k < 2; k++) {
        snprintf(n, sizeof n, "com/tencent/imcore/%s", cn[k]);
        jclass c = (*e)->FindClass(e, n);
        if (!c) return;
        base[k] = (*e)->NewGlobalRef(e, c);
        snprintf(n, sizeof n, "SwigDirector_%s_done", cn[k]);
        snprintf(sig, sizeof sig, "(Lcom/tencent/imcore/%s;J)V", cn[k]);
        if (!(mdone[k] = (*e)->GetStaticMethodID(e, jc, n, sig))) return;
        snprintf(n, sizeof n, "SwigDirector_%s_fail", cn[k]);
        snprintf(sig, sizeof sig, "(Lcom/tencent/imcore/%s;ILjava/lang/String;)V", cn[k]);
        if (!(mfail[k] = (*e)->GetStaticMethodID(e, jc, n, sig))) return;
    }
}

static void prop(JNIEnv *e, const char *k, char *out, size_t n) {
    jclass sys = (*e)->FindClass(e, "java/lang/System");
    jmethodID gp = (*e)->GetStaticMethodID(e, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring ks = (*e)->NewStringUTF(e, k);
    jstring v = (*e)->CallStaticObjectMethod(e, sys, gp, ks);
    if ((*e)->ExceptionCheck(e)) { (*e)->ExceptionClear(e); v = NULL; }
    *out = 0;
    if (v) {
        const char *c = (*e)->GetStringUTFChars(e, v, NULL);
        snprintf(out, n, "%s", c);
        (*e)->ReleaseStringUTFChars(e, v, c);
        (*e)->DeleteLocalRef(e, v);
    }
    (*e)->DeleteLocalRef(e, ks);
    (*e)->DeleteLocalRef(e, sys);
}

static void root(JNIEnv *e, char *out, size_t n) {
    char t[2048], cwd[2048];
    prop(e, "ugc.storage", t, sizeof t);
    if (!*t) {
        prop(e, "java.io.tmpdir", t, sizeof t);
        size_t l = strlen(t);
        while (l > 1 && t[l - 1] == '/') t[--l] = 0;
        strncat(t, "/ugc-storage", sizeof t - l - 1);
    }
    if (t[0] != '/' && getcwd(cwd, sizeof cwd)) snprintf(out, n, "%s/%s", cwd, t);
    else snprintf(out, n, "%s", t);
    for (size_t l = strlen(out); l > 1 && out[l - 1] == '/';) out[--l] = 0;
}

static void dir(S *c, int i, const char *k, const char *name) {
    char b[4200];
    int n = snprintf(b, sizeof b, "/%s/", k);
    snprintf(b + n, sizeof b - n, "%s", name);
    for (char *x = b + n; *x; x++) if (*x == '/') *x = '_';
    putz(c, i, b);
}

J(void, UGCExtHelper_1getUGCParam)(A, jstring appid, jlong pp, jobject po, jlong cp, jobject co) {
    S *q = P(pp);
    const char *bad = !q ? "no upload request" : !q->n[0] ? "video name is empty" : !q->n[1] ? "cover name is empty"
        : q->l[0] <= 0 ? "video size is 0" : q->l[1] <= 0 ? "cover size is 0" : NULL;
    if (!cp) return;
    if (bad) { failc(e, cp, 0, BAD, bad); return; }
    char r[4096], b[8400];
    struct timeval tv;
    gettimeofday(&tv, NULL);
    Ses *s = calloc(1, sizeof *s);
    snprintf(s->key, sizeof s->key, "%lld-%u", (long long)tv.tv_sec * 1000 + tv.tv_usec / 1000, __sync_add_and_fetch(&counter, 1));
    root(e, r, sizeof r);
    S *c = s->par = calloc(1, sizeof(S)), *u = s->url = calloc(1, sizeof(S));
    putz(c, 0, "1400000000");
    putz(c, 1, "ugc");
    putz(c, 2, r);
    dir(c, 3, s->key, q->s[1]);
    dir(c, 4, s->key, q->s[0]);
    snprintf(b, sizeof b, "cover-sign-%s", s->key); putz(c, 5, b);
    snprintf(b, sizeof b, "video-sign-%s", s->key); putz(c, 6, b);
    putz(c, 7, s->key);
    snprintf(b, sizeof b, "ugc-%s", s->key); putz(u, 0, b);
    snprintf(b, sizeof b, "file://%s/%s%s", r, c->s[1], c->s[4]); putz(u, 1, b);
    snprintf(b, sizeof b, "file://%s/%s%s", r, c->s[1], c->s[3]); putz(u, 2, b);
    pthread_mutex_lock(&mu);
    s->next = sessions; sessions = s;
    pthread_mutex_unlock(&mu);
    up(e, cp, 0, 0, (jlong)(intptr_t)c, 0, NULL);
}

J(void, UGCExtHelper_1getUGCURL)(A, jstring appid, jstring key, jlong cp, jobject co) {
    if (!cp) return;
    const char *k = key ? (*e)->GetStringUTFChars(e, key, NULL) : NULL;
    S *u = NULL;
    pthread_mutex_lock(&mu);
    for (Ses *s = sessions; k && s && !u; s = s->next) if (!strcmp(s->key, k)) u = s->url;
    pthread_mutex_unlock(&mu);
    if (k) (*e)->ReleaseStringUTFChars(e, key, k);
    if (u) up(e, cp, 1, 0, (jlong)(intptr_t)u, 0, NULL);
    else failc(e, cp, 1, NOKEY, "unknown session key");
}
