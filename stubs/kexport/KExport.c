/*
 * STAND-IN for the native library KExport / KExport64, the bridge to the Office programs (Excel,
 * PowerPoint, Visio, Word) that de.garrivik.kern.ktable.KExport drives; those programs are not had
 * here. It implements the JNI natives that KExport declares. Each export opens a document with its
 * init call (excelInit, powerInit, visioInit); every later call is written as one line
 * "call<TAB>argument<TAB>..." (the cells, labels, shapes, lines, texts and pictures the export hands
 * over). As the real programs keep the new document open for the user, the close call (excelClose,
 * powerClose, visioClose) writes these lines to a file of the export's own, kexport-excel.txt,
 * kexport-powerpoint.txt or kexport-visio.txt in the temp directory ($TMPDIR, else /tmp), and
 * also to the file it names, unless that is the file the document was opened with (the Visio
 * template). wordExport writes the picture it is given (path and size) to the same path with the
 * extension ".doc". A call without an open document throws IllegalAccessException, as the bridge
 * does. The Maven build compiles this file with gcc into target/native/libKExport64.so (and
 * libKExport.so).
 */
#include <ctype.h>
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static char *doc;          /* the open document's lines, NULL when none is open */
static size_t len, cap;
static const char *kind;   /* the open document's program, as open_doc names it */
static char *opened;       /* the file the open document was opened with, NULL when none */

static void append(const char *s)
{
    size_t n = strlen(s);
    if (len + n + 1 > cap) {
        cap = (len + n + 1) * 2;
        doc = realloc(doc, cap);
    }
    memcpy(doc + len, s, n + 1);
    len += n;
}

static void open_doc(const char *name)
{
    free(doc);
    doc = NULL;
    len = cap = 0;
    kind = name;
    free(opened);
    opened = NULL;
    append("");
    append(kind);
    append("\n");
}

/* Appends a string argument; tabs and line breaks are written as \t, \n and \r. */
static void put_str(JNIEnv *env, jstring s)
{
    append("\t");
    if (s == NULL) {
        append("(null)");
        return;
    }
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char one[2] = {0, 0};
    for (const char *p = c; *p; p++) {
        if (*p == '\t') append("\\t");
        else if (*p == '\n') append("\\n");
        else if (*p == '\r') append("\\r");
        else { one[0] = *p; append(one); }
    }
    (*env)->ReleaseStringUTFChars(env, s, c);
}

static void put_num(double d)
{
    char b[64];
    snprintf(b, sizeof b, "\t%g", d);
    append(b);
}

/* Starts a line for the call; false (with IllegalAccessException thrown) when no document is open. */
static int begin(JNIEnv *env, const char *call)
{
    if (doc == NULL) {
        jclass ex = (*env)->FindClass(env, "java/lang/IllegalAccessException");
        char msg[128];
        snprintf(msg, sizeof msg, "- %s: no Office document is open", call);
        (*env)->ThrowNew(env, ex, msg);
        return 0;
    }
    append(call);
    return 1;
}

static void end(void) { append("\n"); }

/* Writes the document's lines to the file. */
static void save_doc(JNIEnv *env, const char *path)
{
    FILE *f = fopen(path, "w");
    if (f == NULL) {
        jclass ex = (*env)->FindClass(env, "java/lang/IllegalAccessException");
        (*env)->ThrowNew(env, ex, "- cannot write the document file");
    } else {
        fputs(doc, f);
        fclose(f);
    }
}

/* Writes the document to its own file and to the file named (if any, and not the one it was
 * opened with), then closes it. */
static void close_doc(JNIEnv *env, const char *call, jstring file)
{
    if (!begin(env, call)) return;
    put_str(env, file);
    end();
    char own[4096];
    const char *tmp = getenv("TMPDIR");
    int n = snprintf(own, sizeof own, "%s/kexport-", tmp != NULL ? tmp : "/tmp");
    for (const char *k = kind; *k && n < (int) sizeof own - 5; k++) own[n++] = (char) tolower((unsigned char) *k);
    strcpy(own + n, ".txt");
    save_doc(env, own);
    if (file != NULL && !(*env)->ExceptionCheck(env)) {
        const char *path = (*env)->GetStringUTFChars(env, file, NULL);
        if (opened == NULL || strcmp(path, opened) != 0) save_doc(env, path);
        (*env)->ReleaseStringUTFChars(env, file, path);
    }
    free(doc);
    doc = NULL;
    len = cap = 0;
}

#define FN(name) JNICALL Java_de_garrivik_kern_ktable_KExport_##name

JNIEXPORT jint FN(executeNonExe)(JNIEnv *env, jclass cls, jstring path) { return 0; }
JNIEXPORT jboolean FN(isExcelAvailable)(JNIEnv *env, jobject o) { return JNI_TRUE; }
JNIEXPORT jboolean FN(isPowerPointAvailable)(JNIEnv *env, jobject o) { return JNI_TRUE; }
JNIEXPORT jboolean FN(isWordAvailable)(JNIEnv *env, jobject o) { return JNI_TRUE; }
JNIEXPORT jboolean FN(isVisioAvailable)(JNIEnv *env, jobject o) { return JNI_TRUE; }

/* ---- Excel ---- */
JNIEXPORT void FN(excelInit)(JNIEnv *env, jobject o, jboolean visible) { open_doc("EXCEL"); }
JNIEXPORT void FN(excelSetText)(JNIEnv *env, jobject o, jstring cell, jstring text, jbyte align,
        jstring family, jint size, jboolean bold, jboolean italic)
{
    if (!begin(env, "cell")) return;
    put_str(env, cell); put_str(env, text); put_num(align);
    put_str(env, family); put_num(size); put_num(bold); put_num(italic);
    end();
}
JNIEXPORT void FN(excelClose)(JNIEnv *env, jobject o, jstring file) { close_doc(env, "close", file); }

/* ---- PowerPoint ---- */
JNIEXPORT void FN(powerInit)(JNIEnv *env, jobject o, jboolean visible, jboolean alwaysNew) { open_doc("POWERPOINT"); }
JNIEXPORT jdouble FN(powerGetValue)(JNIEnv *env, jobject o, jboolean width) { return width ? 720.0 : 540.0; }
JNIEXPORT void FN(powerAddConnector)(JNIEnv *env, jobject o, jstring id, jbyte type, jstring from,
        jstring to, jint fromSite, jint toSite)
{
    if (!begin(env, "connector")) return;
    put_str(env, id); put_num(type); put_str(env, from); put_str(env, to); put_num(fromSite); put_num(toSite);
    end();
}
JNIEXPORT void FN(powerAddLine)(JNIEnv *env, jobject o, jstring name, jdouble x1, jdouble y1,
        jdouble x2, jdouble y2, jbyte style, jdouble width)
{
    if (!begin(env, "line")) return;
    put_str(env, name); put_num(x1); put_num(y1); put_num(x2); put_num(y2); put_num(style); put_num(width);
    end();
}
JNIEXPORT void FN(powerAddPicture)(JNIEnv *env, jobject o, jstring name, jstring file, jdouble x,
        jdouble y, jdouble w, jdouble h)
{
    if (!begin(env, "picture")) return;
    put_str(env, name); put_str(env, file); put_num(x); put_num(y); put_num(w); put_num(h);
    end();
}
JNIEXPORT void FN(powerAddShape)(JNIEnv *env, jobject o, jstring name, jint type, jdouble x,
        jdouble y, jdouble w, jdouble h)
{
    if (!begin(env, "shape")) return;
    put_str(env, name); put_num(type); put_num(x); put_num(y); put_num(w); put_num(h);
    end();
}
JNIEXPORT void FN(powerAddShapeFirstCorner)(JNIEnv *env, jobject o, jdouble x, jdouble y)
{
    if (!begin(env, "corner-first")) return;
    put_num(x); put_num(y);
    end();
}
JNIEXPORT void FN(powerAddShapeCorner)(JNIEnv *env, jobject o, jdouble x, jdouble y)
{
    if (!begin(env, "corner")) return;
    put_num(x); put_num(y);
    end();
}
JNIEXPORT void FN(powerAddShapeLastCorner)(JNIEnv *env, jobject o, jstring name, jdouble x,
        jdouble y, jint color)
{
    if (!begin(env, "corner-last")) return;
    put_str(env, name); put_num(x); put_num(y); put_num(color);
    end();
}
JNIEXPORT void FN(powerAddLabel)(JNIEnv *env, jobject o, jstring name, jdouble x, jdouble y,
        jstring text, jbyte align, jstring family, jint size, jboolean bold, jboolean italic)
{
    if (!begin(env, "label")) return;
    put_str(env, name); put_num(x); put_num(y); put_str(env, text); put_num(align);
    put_str(env, family); put_num(size); put_num(bold); put_num(italic);
    end();
}
JNIEXPORT void FN(powerSetText)(JNIEnv *env, jobject o, jstring text, jbyte align, jstring family,
        jint size, jboolean bold, jboolean italic, jint part, jint subPart, jboolean autoSize,
        jboolean fit)
{
    if (!begin(env, "text")) return;
    put_str(env, text); put_num(align); put_str(env, family); put_num(size); put_num(bold);
    put_num(italic); put_num(part); put_num(subPart); put_num(autoSize); put_num(fit);
    end();
}
JNIEXPORT void FN(powerAnimate)(JNIEnv *env, jobject o, jint effect)
{
    if (!begin(env, "animate")) return;
    put_num(effect);
    end();
}
JNIEXPORT void FN(powerCopy)(JNIEnv *env, jobject o) { if (begin(env, "copy")) end(); }
JNIEXPORT void FN(powerGroupSelectedItems)(JNIEnv *env, jobject o, jstring name)
{
    if (!begin(env, "group")) return;
    put_str(env, name);
    end();
}
JNIEXPORT void FN(powerPaste)(JNIEnv *env, jobject o, jstring name, jboolean column, jdouble a,
        jdouble b, jdouble c)
{
    if (!begin(env, "paste")) return;
    put_str(env, name); put_num(column); put_num(a); put_num(b); put_num(c);
    end();
}
JNIEXPORT void FN(powerRotateShape)(JNIEnv *env, jobject o, jdouble angle)
{
    if (!begin(env, "rotate")) return;
    put_num(angle);
    end();
}
JNIEXPORT void FN(powerRotateTextBack)(JNIEnv *env, jobject o, jint part)
{
    if (!begin(env, "rotate-text-back")) return;
    put_num(part);
    end();
}
JNIEXPORT void FN(powerSelect)(JNIEnv *env, jobject o, jstring name, jboolean replace)
{
    if (!begin(env, "select")) return;
    put_str(env, name); put_num(replace);
    end();
}
JNIEXPORT void FN(powerSetColor)(JNIEnv *env, jobject o, jint color, jint part)
{
    if (!begin(env, "color")) return;
    put_num(color); put_num(part);
    end();
}
JNIEXPORT void FN(powerSetFullTransparency)(JNIEnv *env, jobject o) { if (begin(env, "transparent")) end(); }
JNIEXPORT void FN(powerUseActiveShapeValuesAsDefault)(JNIEnv *env, jobject o) { if (begin(env, "defaults")) end(); }
JNIEXPORT void FN(powerZOrder)(JNIEnv *env, jobject o, jstring name)
{
    if (!begin(env, "z-order")) return;
    put_str(env, name);
    end();
}
JNIEXPORT void FN(powerClose)(JNIEnv *env, jobject o, jstring file) { close_doc(env, "close", file); }

/* ---- Visio ---- */
JNIEXPORT void FN(visioInit)(JNIEnv *env, jobject o, jstring template, jboolean visible)
{
    open_doc("VISIO");
    append("template");
    put_str(env, template);
    end();
    if (template != NULL) {
        const char *path = (*env)->GetStringUTFChars(env, template, NULL);
        opened = strdup(path);
        (*env)->ReleaseStringUTFChars(env, template, path);
    }
}
JNIEXPORT jdouble FN(visioGetProperty)(JNIEnv *env, jobject o, jstring name)
{
    if (doc == NULL) return 0;
    const char *c = (*env)->GetStringUTFChars(env, name, NULL);
    /* an A4 landscape page, in inches */
    double v = strcmp(c, "PageWidth") == 0 ? 11.69 : strcmp(c, "PageHeight") == 0 ? 8.27 : 0;
    (*env)->ReleaseStringUTFChars(env, name, c);
    return v;
}
JNIEXPORT void FN(visioAddGuide)(JNIEnv *env, jobject o, jboolean horizontal, jdouble pos)
{
    if (!begin(env, "guide")) return;
    put_num(horizontal); put_num(pos);
    end();
}
JNIEXPORT void FN(visioDropLine)(JNIEnv *env, jobject o, jdouble x1, jdouble y1, jdouble x2, jdouble y2)
{
    if (!begin(env, "line")) return;
    put_num(x1); put_num(y1); put_num(x2); put_num(y2);
    end();
}
JNIEXPORT void FN(visioDropRectangle)(JNIEnv *env, jobject o, jdouble x1, jdouble y1, jdouble x2, jdouble y2)
{
    if (!begin(env, "rectangle")) return;
    put_num(x1); put_num(y1); put_num(x2); put_num(y2);
    end();
}
JNIEXPORT void FN(visioDropPicture)(JNIEnv *env, jobject o, jstring file, jdouble x, jdouble y,
        jdouble w, jdouble h)
{
    if (!begin(env, "picture")) return;
    put_str(env, file); put_num(x); put_num(y); put_num(w); put_num(h);
    end();
}
JNIEXPORT void FN(visioDropShape)(JNIEnv *env, jobject o, jstring master, jdouble x, jdouble y,
        jdouble w, jdouble h, jdouble angle)
{
    if (!begin(env, "shape")) return;
    put_str(env, master); put_num(x); put_num(y); put_num(w); put_num(h); put_num(angle);
    end();
}
JNIEXPORT void FN(visioGlueToPos)(JNIEnv *env, jobject o, jstring cell, jstring shape, jdouble x, jdouble y)
{
    if (!begin(env, "glue")) return;
    put_str(env, cell); put_str(env, shape); put_num(x); put_num(y);
    end();
}
JNIEXPORT void FN(visioGroup)(JNIEnv *env, jobject o) { if (begin(env, "group")) end(); }
JNIEXPORT void FN(visioSetLineStyle)(JNIEnv *env, jobject o, jstring shape, jint part, jstring color,
        jbyte pattern, jint weight)
{
    if (!begin(env, "line-style")) return;
    put_str(env, shape); put_num(part); put_str(env, color); put_num(pattern); put_num(weight);
    end();
}
JNIEXPORT void FN(visioSetProperty)(JNIEnv *env, jobject o, jstring name, jdouble value)
{
    if (!begin(env, "property")) return;
    put_str(env, name); put_num(value);
    end();
}
JNIEXPORT void FN(visioSetShapeColor)(JNIEnv *env, jobject o, jstring shape, jint part, jstring color)
{
    if (!begin(env, "color")) return;
    put_str(env, shape); put_num(part); put_str(env, color);
    end();
}
JNIEXPORT void FN(visioSetShapeName)(JNIEnv *env, jobject o, jstring name)
{
    if (!begin(env, "name")) return;
    put_str(env, name);
    end();
}
JNIEXPORT void FN(visioSetShapeText)(JNIEnv *env, jobject o, jstring shape, jint part, jstring text,
        jint align, jstring family, jint size, jboolean bold, jboolean italic)
{
    if (!begin(env, "text")) return;
    put_str(env, shape); put_num(part); put_str(env, text); put_num(align);
    put_str(env, family); put_num(size); put_num(bold); put_num(italic);
    end();
}
JNIEXPORT void FN(visioClose)(JNIEnv *env, jobject o, jstring file) { close_doc(env, "close", file); }

/* ---- Word: the picture goes into <path without extension>.doc ---- */
JNIEXPORT void FN(wordExport)(JNIEnv *env, jobject o, jstring file, jboolean templateMode)
{
    const char *path = (*env)->GetStringUTFChars(env, file, NULL);
    long size = -1;
    FILE *in = fopen(path, "rb");
    if (in != NULL) {
        fseek(in, 0, SEEK_END);
        size = ftell(in);
        fclose(in);
    }
    size_t n = strlen(path);
    char *out = malloc(n + 5);
    strcpy(out, path);
    char *dot = strrchr(out, '.');
    char *slash = strrchr(out, '/');
    if (dot != NULL && (slash == NULL || dot > slash)) *dot = 0;
    strcat(out, ".doc");
    FILE *f = fopen(out, "w");
    if (f != NULL) {
        fprintf(f, "WORD\npicture\t%s\t%ld\t%d\n", path, size, templateMode ? 1 : 0);
        fclose(f);
    }
    free(out);
    (*env)->ReleaseStringUTFChars(env, file, path);
}
