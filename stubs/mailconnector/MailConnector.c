/*
 * STAND-IN for the native library MailConnector, which reads the address books of the local mail
 * programs (Outlook, Outlook Express, Lotus Notes, Thunderbird); those programs are not had here.
 * It implements the JNI natives that de.garrivik.util.mail.MailConnector declares and answers
 * them from an address-book text file: $MAILCONNECTOR_BOOK, else addressbook.txt in the working
 * directory (format: stubs/mailconnector/addressbook.txt). The Maven build compiles it with gcc
 * into target/native/libMailConnector.so.
 */
#define _POSIX_C_SOURCE 200809L
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MAX_LINE 8192
#define MAX_FIELDS 512

typedef struct {
    char **items;
    int count, size;
} list;

static void add(list *l, const char *s)
{
    if (l->count == l->size) {
        l->size = l->size ? l->size * 2 : 16;
        l->items = realloc(l->items, l->size * sizeof(char *));
    }
    l->items[l->count++] = s ? strdup(s) : NULL;
}

static void release(list *l)
{
    for (int i = 0; i < l->count; i++)
        free(l->items[i]);
    free(l->items);
    l->items = NULL;
    l->count = l->size = 0;
}

static const char *book_path(void)
{
    const char *p = getenv("MAILCONNECTOR_BOOK");
    return p && *p ? p : "addressbook.txt";
}

static char *trim(char *s)
{
    char *e;
    while (*s == ' ' || *s == '\t')
        s++;
    e = s + strlen(s);
    while (e > s && (e[-1] == '\n' || e[-1] == '\r' || e[-1] == ' ' || e[-1] == '\t'))
        *--e = 0;
    return s;
}

static int split(char *line, char **fields)
{
    int n = 0;
    char *p = line;
    while (n < MAX_FIELDS) {
        char *sep = strchr(p, ';');
        if (sep)
            *sep = 0;
        fields[n++] = trim(p);
        if (!sep)
            break;
        p = sep + 1;
    }
    return n;
}

/*
 * Reads the file. books gets the names of the books of the program type; when entries is given,
 * it gets the entry lines of book number `book` (each one line: fields joined by ';').
 * Returns 0, or -1 when the file cannot be read.
 */
static int scan(int type, list *books, int book, list *entries)
{
    char line[MAX_LINE];
    int current = -1;
    FILE *f = fopen(book_path(), "r");
    if (!f)
        return -1;
    while (fgets(line, sizeof line, f)) {
        char *s = trim(line);
        if (*s == 0 || *s == '#')
            continue;
        if (*s == '[') {
            char *end = strrchr(s, ']'), *colon = strchr(s, ':');
            current = -1;
            if (end && colon && colon < end && atoi(s + 1) == type) {
                *end = 0;
                add(books, trim(colon + 1));
                current = books->count - 1;
            }
        } else if (current >= 0 && current == book && entries) {
            add(entries, s);
        }
    }
    fclose(f);
    return 0;
}

static jobjectArray strings(JNIEnv *env, char **items, int n)
{
    jclass cls = (*env)->FindClass(env, "java/lang/String");
    jobjectArray a = (*env)->NewObjectArray(env, n, cls, NULL);
    for (int i = 0; a && i < n; i++) {
        jstring s = (*env)->NewStringUTF(env, items[i] ? items[i] : "");
        (*env)->SetObjectArrayElement(env, a, i, s);
        (*env)->DeleteLocalRef(env, s);
    }
    return a;
}

static int has_books(int type)
{
    list books = {0};
    int ok = scan(type, &books, -1, NULL) == 0 && books.count > 0;
    release(&books);
    return ok;
}

JNIEXPORT void JNICALL Java_de_garrivik_util_mail_MailConnector_closeMailProgram(JNIEnv *env, jobject self, jint type)
{
    /* nothing is held open between the calls */
}

JNIEXPORT jboolean JNICALL Java_de_garrivik_util_mail_MailConnector_hasMailProgram(JNIEnv *env, jobject self, jint type)
{
    return has_books(type) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_de_garrivik_util_mail_MailConnector_openMailProgram(JNIEnv *env, jobject self, jint type)
{
    return has_books(type) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jobjectArray JNICALL Java_de_garrivik_util_mail_MailConnector_getAddressBooks(JNIEnv *env, jobject self, jint type)
{
    list books = {0};
    jobjectArray result = NULL;
    if (scan(type, &books, -1, NULL) == 0 && books.count > 0)
        result = strings(env, books.items, books.count);
    release(&books);
    return result;
}

/* One row per entry: name, own address, then name and address of each member. */
JNIEXPORT jobjectArray JNICALL Java_de_garrivik_util_mail_MailConnector_getEntries(JNIEnv *env, jobject self, jint type, jint book)
{
    list books = {0}, entries = {0};
    jobjectArray result = NULL;
    if (scan(type, &books, book, &entries) == 0 && entries.count > 0) {
        jclass rowClass = (*env)->FindClass(env, "[Ljava/lang/String;");
        result = (*env)->NewObjectArray(env, entries.count, rowClass, NULL);
        for (int i = 0; result && i < entries.count; i++) {
            char *fields[MAX_FIELDS];
            int n = split(entries.items[i], fields);
            char *row[MAX_FIELDS + 1];
            memcpy(row, fields, n * sizeof(char *));
            if (n < 2)
                row[n++] = "";
            jobjectArray r = strings(env, row, n);
            (*env)->SetObjectArrayElement(env, result, i, r);
            (*env)->DeleteLocalRef(env, r);
        }
    }
    release(&books);
    release(&entries);
    return result;
}

/*
 * Name and address, in pairs, of the entries of that name in all books of the program. A group
 * without an address of its own gives its name with an empty address, then its members.
 */
JNIEXPORT jobjectArray JNICALL Java_de_garrivik_util_mail_MailConnector_getMailAddresses(JNIEnv *env, jobject self, jint type, jstring name)
{
    list books = {0}, found = {0};
    jobjectArray result = NULL;
    const char *wanted = name ? (*env)->GetStringUTFChars(env, name, NULL) : NULL;
    if (wanted && scan(type, &books, -1, NULL) == 0) {
        int count = books.count;
        for (int b = 0; b < count; b++) {
            list entries = {0}, dummy = {0};
            scan(type, &dummy, b, &entries);
            for (int i = 0; i < entries.count; i++) {
                char *fields[MAX_FIELDS];
                int n = split(entries.items[i], fields);
                if (strcmp(fields[0], wanted) != 0)
                    continue;
                /* a group with an address of its own is mailed at that address */
                int take = n > 2 && *fields[1] ? 2 : n;
                for (int k = 0; k < take; k++)
                    add(&found, fields[k]);
                if (take < 2)
                    add(&found, "");
            }
            release(&entries);
            release(&dummy);
        }
    }
    if (wanted)
        (*env)->ReleaseStringUTFChars(env, name, wanted);
    if (found.count > 0)
        result = strings(env, found.items, found.count);
    release(&books);
    release(&found);
    return result;
}
