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
#define ARGS JNIEnv *e, jclass jc
#define STRUCT(x) ((Struct *)(intptr_t)(x))
#define CALLBACK(x) ((Callback *)(intptr_t)(x))
#define ERR_BAD_REQUEST 6017
#define ERR_UNKNOWN_KEY 6018

/* One shape for the three structs: numbered string or byte fields (with their lengths) and two longs. */
typedef struct { char *s[8]; jsize n[8]; jlong l[2]; } Struct;
/* A Java callback object, held weakly while Java owns it. */
typedef struct { jobject ref; int weak; } Callback;
typedef struct Session { struct Session *next; Struct *par, *url; char key[48]; } Session;

static jclass jni_class, base[2];
static jmethodID done_method[2], fail_method[2];
static pthread_mutex_t sessions_lock = PTHREAD_MUTEX_INITIALIZER;
static Session *sessions;
static unsigned counter;

static void put_field(Struct *p, int i, const char *v, jsize n) {
    free(p->s[i]);
    p->s[i] = NULL; p->n[i] = 0;
    if (!v) return;
    p->s[i] = malloc(n + 1);
    memcpy(p->s[i], v, n);
    p->s[i][n] = 0; p->n[i] = n;
}
static void put_string(Struct *p, int i, const char *v) { put_field(p, i, v, v ? strlen(v) : 0); }
static void free_struct(Struct *p) { if (!p) return; for (int i = 0; i < 8; i++) free(p->s[i]); free(p); }

static jstring get_string(JNIEnv *e, jlong p, int i) {
    return p ? (*e)->NewStringUTF(e, STRUCT(p)->s[i] ? STRUCT(p)->s[i] : "") : NULL;
}
static void set_string(JNIEnv *e, jlong p, int i, jstring v) {
    if (!p) return;
    const char *c = v ? (*e)->GetStringUTFChars(e, v, NULL) : NULL;
    put_string(STRUCT(p), i, c);
    if (c) (*e)->ReleaseStringUTFChars(e, v, c);
}
static jbyteArray get_bytes(JNIEnv *e, jlong p, int i) {
    if (!p) return NULL;
    jbyteArray a = (*e)->NewByteArray(e, STRUCT(p)->n[i]);
    if (a && STRUCT(p)->n[i]) (*e)->SetByteArrayRegion(e, a, 0, STRUCT(p)->n[i], (jbyte *)STRUCT(p)->s[i]);
    return a;
}
static void set_bytes(JNIEnv *e, jlong p, int i, jbyteArray v) {
    if (!p) return;
    jbyte *b = v ? (*e)->GetByteArrayElements(e, v, NULL) : NULL;
    put_field(STRUCT(p), i, (char *)b, b ? (*e)->GetArrayLength(e, v) : 0);
    if (b) (*e)->ReleaseByteArrayElements(e, v, b, JNI_ABORT);
}

static void dispatch(JNIEnv *e, jlong p, int k, int fail, jlong r, jint code, jstring s) {
    if (!p || !CALLBACK(p)->ref || !jni_class) return;
    jobject o = (*e)->NewLocalRef(e, CALLBACK(p)->ref);
    if (!o) return;
    jclass oc = (*e)->GetObjectClass(e, o);
    if (!(*e)->IsSameObject(e, oc, base[k])) {
        if (fail) (*e)->CallStaticVoidMethod(e, jni_class, fail_method[k], o, code, s);
        else (*e)->CallStaticVoidMethod(e, jni_class, done_method[k], o, r);
    }
    (*e)->DeleteLocalRef(e, oc);
    (*e)->DeleteLocalRef(e, o);
}
static void dispatch_fail(JNIEnv *e, jlong p, int k, int code, const char *m) {
    if (!p) return;
    jstring s = (*e)->NewStringUTF(e, m);
    dispatch(e, p, k, 1, 0, code, s);
    (*e)->DeleteLocalRef(e, s);
}
static void setref(JNIEnv *e, Callback *c, jobject o, int weak) {
    if (c->ref) { if (c->weak) (*e)->DeleteWeakGlobalRef(e, c->ref); else (*e)->DeleteGlobalRef(e, c->ref); }
    c->ref = o ? (weak ? (*e)->NewWeakGlobalRef(e, o) : (*e)->NewGlobalRef(e, o)) : NULL;
    c->weak = weak;
}

#define ST(C) J(jlong, new_1##C)(ARGS) { return (jlong)(intptr_t)calloc(1, sizeof(Struct)); } \
    J(void, delete_1##C)(ARGS, jlong p) { free_struct(STRUCT(p)); }
#define SF(C, F, I) J(jstring, C##_1##F##_1get)(ARGS, jlong p, jobject o) { return get_string(e, p, I); } \
    J(void, C##_1##F##_1set)(ARGS, jlong p, jobject o, jstring v) { set_string(e, p, I, v); }
#define BF(F, I) J(jbyteArray, ReqCosParam_1##F##_1get)(ARGS, jlong p, jobject o) { return get_bytes(e, p, I); } \
    J(void, ReqCosParam_1##F##_1set)(ARGS, jlong p, jobject o, jbyteArray v) { set_bytes(e, p, I, v); }
#define LF(F, I) J(jlong, ReqCosParam_1##F##_1get)(ARGS, jlong p, jobject o) { return p ? STRUCT(p)->l[I] : 0; } \
    J(void, ReqCosParam_1##F##_1set)(ARGS, jlong p, jobject o, jlong v) { if (p) STRUCT(p)->l[I] = v; }
#define CBK(C, K) J(jlong, new_1##C)(ARGS) { return (jlong)(intptr_t)calloc(1, sizeof(Callback)); } \
    J(void, delete_1##C)(ARGS, jlong p) { if (p) { setref(e, CALLBACK(p), NULL, 0); free(CALLBACK(p)); } } \
    J(void, C##_1director_1connect)(ARGS, jobject o, jlong p, jboolean own, jboolean weak) { if (p) setref(e, CALLBACK(p), o, weak); } \
    J(void, C##_1change_1ownership)(ARGS, jobject o, jlong p, jboolean take) { if (p && (!CALLBACK(p)->ref || CALLBACK(p)->weak != !!take)) setref(e, CALLBACK(p), o, take); } \
    J(void, C##_1done)(ARGS, jlong p, jobject o, jlong r, jobject ro) { dispatch(e, p, K, 0, r, 0, NULL); } \
    J(void, C##_1doneSwigExplicit##C)(ARGS, jlong p, jobject o, jlong r, jobject ro) {} \
    J(void, C##_1fail)(ARGS, jlong p, jobject o, jint c, jstring s) { dispatch(e, p, K, 1, 0, c, s); } \
    J(void, C##_1failSwigExplicit##C)(ARGS, jlong p, jobject o, jint c, jstring s) {}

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

J(jlong, new_1UGCExtHelper)(ARGS) { return (jlong)(intptr_t)calloc(1, 1); }
J(void, delete_1UGCExtHelper)(ARGS, jlong p) { free((void *)(intptr_t)p); }

J(void, swig_1module_1init)(ARGS) {
    static const char *cn[2] = {"ICallbackWithCosParam", "ICallbackWithCosUrl"};
    char n[128], sig[128];
    jni_class = (*e)->NewGlobalRef(e, jc);
    for (int k = 0; k < 2; k++) {
        snprintf(n, sizeof n, "com/tencent/imcore/%s", cn[k]);
        jclass c = (*e)->FindClass(e, n);
        if (!c) return;
        base[k] = (*e)->NewGlobalRef(e, c);
        snprintf(n, sizeof n, "SwigDirector_%s_done", cn[k]);
        snprintf(sig, sizeof sig, "(Lcom/tencent/imcore/%s;J)V", cn[k]);
        if (!(done_method[k] = (*e)->GetStaticMethodID(e, jc, n, sig))) return;
        snprintf(n, sizeof n, "SwigDirector_%s_fail", cn[k]);
        snprintf(sig, sizeof sig, "(Lcom/tencent/imcore/%s;ILjava/lang/String;)V", cn[k]);
        if (!(fail_method[k] = (*e)->GetStaticMethodID(e, jc, n, sig))) return;
    }
}

static void system_property(JNIEnv *e, const char *k, char *out, size_t n) {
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

static void storage_root(JNIEnv *e, char *out, size_t n) {
    char t[2048], cwd[2048];
    system_property(e, "ugc.storage", t, sizeof t);
    if (!*t) {
        system_property(e, "java.io.tmpdir", t, sizeof t);
        size_t l = strlen(t);
        while (l > 1 && t[l - 1] == '/') t[--l] = 0;
        strncat(t, "/ugc-storage", sizeof t - l - 1);
    }
    if (t[0] != '/' && getcwd(cwd, sizeof cwd)) snprintf(out, n, "%s/%s", cwd, t);
    else snprintf(out, n, "%s", t);
    for (size_t l = strlen(out); l > 1 && out[l - 1] == '/';) out[--l] = 0;
}

static void put_dir(Struct *c, int i, const char *k, const char *name) {
    char b[4200];
    int n = snprintf(b, sizeof b, "/%s/", k);
    snprintf(b + n, sizeof b - n, "%s", name);
    for (char *x = b + n; *x; x++) if (*x == '/') *x = '_';
    put_string(c, i, b);
}

J(void, UGCExtHelper_1getUGCParam)(ARGS, jstring appid, jlong pp, jobject po, jlong cp, jobject co) {
    Struct *q = STRUCT(pp);
    const char *bad = !q ? "no upload request" : !q->n[0] ? "video name is empty" : !q->n[1] ? "cover name is empty"
        : q->l[0] <= 0 ? "video size is 0" : q->l[1] <= 0 ? "cover size is 0" : NULL;
    if (!cp) return;
    if (bad) { dispatch_fail(e, cp, 0, ERR_BAD_REQUEST, bad); return; }
    char r[4096], b[8400];
    struct timeval tv;
    gettimeofday(&tv, NULL);
    Session *s = calloc(1, sizeof *s);
    snprintf(s->key, sizeof s->key, "%lld-%u", (long long)tv.tv_sec * 1000 + tv.tv_usec / 1000, __sync_add_and_fetch(&counter, 1));
    storage_root(e, r, sizeof r);
    Struct *c = s->par = calloc(1, sizeof(Struct)), *u = s->url = calloc(1, sizeof(Struct));
    put_string(c, 0, "1400000000");
    put_string(c, 1, "ugc");
    put_string(c, 2, r);
    put_dir(c, 3, s->key, q->s[1]);
    put_dir(c, 4, s->key, q->s[0]);
    snprintf(b, sizeof b, "cover-sign-%s", s->key); put_string(c, 5, b);
    snprintf(b, sizeof b, "video-sign-%s", s->key); put_string(c, 6, b);
    put_string(c, 7, s->key);
    snprintf(b, sizeof b, "ugc-%s", s->key); put_string(u, 0, b);
    snprintf(b, sizeof b, "file://%s/%s%s", r, c->s[1], c->s[4]); put_string(u, 1, b);
    snprintf(b, sizeof b, "file://%s/%s%s", r, c->s[1], c->s[3]); put_string(u, 2, b);
    pthread_mutex_lock(&sessions_lock);
    s->next = sessions; sessions = s;
    pthread_mutex_unlock(&sessions_lock);
    dispatch(e, cp, 0, 0, (jlong)(intptr_t)c, 0, NULL);
}

J(void, UGCExtHelper_1getUGCURL)(ARGS, jstring appid, jstring key, jlong cp, jobject co) {
    if (!cp) return;
    const char *k = key ? (*e)->GetStringUTFChars(e, key, NULL) : NULL;
    Struct *u = NULL;
    pthread_mutex_lock(&sessions_lock);
    for (Session *s = sessions; k && s && !u; s = s->next) if (!strcmp(s->key, k)) u = s->url;
    pthread_mutex_unlock(&sessions_lock);
    if (k) (*e)->ReleaseStringUTFChars(e, key, k);
    if (u) dispatch(e, cp, 1, 0, (jlong)(intptr_t)u, 0, NULL);
    else dispatch_fail(e, cp, 1, ERR_UNKNOWN_KEY, "unknown session key");
}
