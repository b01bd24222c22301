/*
 * Native half of com.ibm.security.pam.Pam: maps its native methods to Linux PAM
 * (pam_start, pam_authenticate, pam_acct_mgmt, ...) and calls back
 * Pam.conversationMethod(PamConvItem[]) for PAM's conversation.
 * Built by 018_security's pom into target/native/libjaas2pam.so; Pam.init loads it
 * from the JAAS option libName.
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <security/pam_appl.h>

#define MAX_HANDLES 64

/* One pam transaction; its place in the table is the PamDataIndex value. */
typedef struct {
    int used;
    pam_handle_t *pamh;
    JNIEnv *env;     /* of the native call now running on this transaction */
    jobject self;    /* the Pam object of that call */
} pam_slot;

static pam_slot slots[MAX_HANDLES];
static pthread_mutex_t slots_lock = PTHREAD_MUTEX_INITIALIZER;

static pam_slot *get_slot(JNIEnv *env, jobject self, jint index)
{
    if (index < 0 || index >= MAX_HANDLES || !slots[index].used) {
        return NULL;
    }
    slots[index].env = env;
    slots[index].self = self;
    return &slots[index];
}

/* Hands PAM's messages to Pam.conversationMethod and returns the answers. */
static int conversation(int num_msg, const struct pam_message **msg,
                        struct pam_response **resp, void *appdata_ptr)
{
    pam_slot *slot = (pam_slot *) appdata_ptr;
    JNIEnv *env = slot->env;
    jclass itemClass, pamClass;
    jmethodID itemInit, getString1, convMethod;
    jobjectArray items;
    struct pam_response *replies;
    int i, ret;

    if (num_msg <= 0) {
        return PAM_CONV_ERR;
    }
    itemClass = (*env)->FindClass(env, "com/ibm/security/pam/PamConvItem");
    if (itemClass == NULL) {
        (*env)->ExceptionClear(env);
        return PAM_CONV_ERR;
    }
    itemInit = (*env)->GetMethodID(env, itemClass, "<init>", "(ILjava/lang/String;)V");
    getString1 = (*env)->GetMethodID(env, itemClass, "getString1", "()Ljava/lang/String;");
    pamClass = (*env)->GetObjectClass(env, slot->self);
    convMethod = (*env)->GetMethodID(env, pamClass, "conversationMethod",
                                     "([Lcom/ibm/security/pam/PamConvItem;)I");
    if (itemInit == NULL || getString1 == NULL || convMethod == NULL) {
        (*env)->ExceptionClear(env);
        return PAM_CONV_ERR;
    }

    items = (*env)->NewObjectArray(env, num_msg, itemClass, NULL);
    for (i = 0; i < num_msg; i++) {
        jstring text = (*env)->NewStringUTF(env, msg[i]->msg ? msg[i]->msg : "");
        jobject item = (*env)->NewObject(env, itemClass, itemInit, (jint) msg[i]->msg_style, text);
        (*env)->SetObjectArrayElement(env, items, i, item);
    }

    ret = (*env)->CallIntMethod(env, slot->self, convMethod, items);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return PAM_CONV_ERR;
    }
    if (ret != PAM_SUCCESS) {
        return ret;
    }

    replies = calloc(num_msg, sizeof(struct pam_response));
    if (replies == NULL) {
        return PAM_BUF_ERR;
    }
    for (i = 0; i < num_msg; i++) {
        jobject item = (*env)->GetObjectArrayElement(env, items, i);
        jstring answer = (jstring) (*env)->CallObjectMethod(env, item, getString1);
        if (answer != NULL) {
            const char *chars = (*env)->GetStringUTFChars(env, answer, NULL);
            replies[i].resp = strdup(chars);
            (*env)->ReleaseStringUTFChars(env, answer, chars);
        }
    }
    *resp = replies;
    return PAM_SUCCESS;
}

JNIEXPORT void JNICALL Java_com_ibm_security_pam_Pam_nativeInitPam(JNIEnv *env, jclass cls)
{
    /* The slot table starts zeroed; slots of logins running on other threads stay in use. */
}

JNIEXPORT jint JNICALL Java_com_ibm_security_pam_Pam_nativeStart(JNIEnv *env, jobject self,
        jstring serviceName, jstring userName, jobject pmh)
{
    struct pam_conv conv;
    const char *service, *user;
    jmethodID setValue;
    int index, ret;

    pthread_mutex_lock(&slots_lock);
    for (index = 0; index < MAX_HANDLES && slots[index].used; index++) {
    }
    if (index < MAX_HANDLES) {
        slots[index].used = 1;
    }
    pthread_mutex_unlock(&slots_lock);
    if (index == MAX_HANDLES) {
        return -1;
    }

    slots[index].pamh = NULL;
    get_slot(env, self, index);
    conv.conv = conversation;
    conv.appdata_ptr = &slots[index];
    service = (*env)->GetStringUTFChars(env, serviceName, NULL);
    user = (*env)->GetStringUTFChars(env, userName, NULL);
    ret = pam_start(service, user, &conv, &slots[index].pamh);
    (*env)->ReleaseStringUTFChars(env, serviceName, service);
    (*env)->ReleaseStringUTFChars(env, userName, user);

    if (ret != PAM_SUCCESS) {
        if (slots[index].pamh != NULL) {
            pam_end(slots[index].pamh, ret);
        }
        slots[index].used = 0;
        return ret;
    }
    setValue = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, pmh), "setValue", "(I)V");
    (*env)->CallVoidMethod(env, pmh, setValue, (jint) index);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_ibm_security_pam_Pam_nativeAuthenticate(JNIEnv *env, jobject self,
        jint index, jint flags)
{
    pam_slot *slot = get_slot(env, self, index);
    return slot ? pam_authenticate(slot->pamh, flags) : -1;
}

JNIEXPORT jint JNICALL Java_com_ibm_security_pam_Pam_nativeAcctMgmt(JNIEnv *env, jobject self,
        jint index, jint flags)
{
    pam_slot *slot = get_slot(env, self, index);
    return slot ? pam_acct_mgmt(slot->pamh, flags) : -1;
}

JNIEXPORT jint JNICALL Java_com_ibm_security_pam_Pam_nativeChAuthTok(JNIEnv *env, jobject self,
        jint index, jint flags)
{
    pam_slot *slot = get_slot(env, self, index);
    return slot ? pam_chauthtok(slot->pamh, flags) : -1;
}

JNIEXPORT jint JNICALL Java_com_ibm_security_pam_Pam_nativeOpenSession(JNIEnv *env, jobject self,
        jint index, jint flags)
{
    pam_slot *slot = get_slot(env, self, index);
    return slot ? pam_open_session(slot->pamh, flags) : -1;
}

JNIEXPORT jint JNICALL Java_com_ibm_security_pam_Pam_nativeCloseSession(JNIEnv *env, jobject self,
        jint index, jint flags)
{
    pam_slot *slot = get_slot(env, self, index);
    return slot ? pam_close_session(slot->pamh, flags) : -1;
}

JNIEXPORT jint JNICALL Java_com_ibm_security_pam_Pam_nativeEnd(JNIEnv *env, jobject self,
        jint index, jint errNum)
{
    pam_slot *slot = get_slot(env, self, index);
    int ret;

    if (slot == NULL) {
        return -1;
    }
    ret = pam_end(slot->pamh, errNum);
    slot->pamh = NULL;
    slot->used = 0;
    return ret;
}

JNIEXPORT jstring JNICALL Java_com_ibm_security_pam_Pam_nativeGetStrError(JNIEnv *env, jobject self,
        jint index, jint errNum)
{
    pam_slot *slot = get_slot(env, self, index);
    const char *text = pam_strerror(slot ? slot->pamh : NULL, errNum);
    return (*env)->NewStringUTF(env, text ? text : "");
}
