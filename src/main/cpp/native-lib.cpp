// native-lib: the H806SB side of DpfMainActivity, ActivityDevice and ActivityDoodle.
// One UDP socket (port 4882, broadcast on) and its receive thread keep the list of the
// controllers that answered; every command leaves from the same socket.
#include <jni.h>
#include <arpa/inet.h>
#include <netinet/in.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>

#define PORT_APP 4882
#define PORT_DEV 4626
#define MAX_DEV 64

struct Device {
    in_addr_t addr;         // network byte order
    char ssid[33];
    char ap[33];
    short version;
    unsigned char dat;      // DAT files on its card
    bool check;
};

static Device dev[MAX_DEV];
static int devNum = 0;
static int sock = -1;
static volatile bool running = false;
static pthread_t thread;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static unsigned char cnt = 0;

static void SendTo(in_addr_t addr, const unsigned char *buf, int len) {
    sockaddr_in to;
    memset(&to, 0, sizeof(to));
    to.sin_family = AF_INET;
    to.sin_port = htons(PORT_DEV);
    to.sin_addr.s_addr = addr;
    if (sock >= 0)
        sendto(sock, buf, len, 0, (sockaddr *) &to, sizeof(to));
}

// AB 01 to the broadcast address: each controller answers AB 02
static void Find() {
    const char *b = getenv("LEDDPF_BROADCAST");
    unsigned char buf[2] = {0xAB, 0x01};
    SendTo(inet_addr(b != NULL ? b : "255.255.255.255"), buf, 2);
}

// FB op cnt payload, to controller idx, or to each checked one when idx < 0
static void Command(unsigned char op, const unsigned char *payload, int len, int idx) {
    unsigned char *buf = new unsigned char[len + 3];
    buf[0] = 0xFB;
    buf[1] = op;
    if (len > 0)
        memcpy(buf + 3, payload, len);
    pthread_mutex_lock(&lock);
    for (int i = 0; i < devNum; i++) {
        if (idx < 0 ? dev[i].check : i == idx) {
            buf[2] = ++cnt;
            SendTo(dev[i].addr, buf, len + 3);
        }
    }
    pthread_mutex_unlock(&lock);
    delete[] buf;
}

// AB 02, ssid[32], ap[32], version u16, dat u8: one entry per sender, a new one checked
static void Update(in_addr_t addr, const unsigned char *b) {
    pthread_mutex_lock(&lock);
    int i = 0;
    while (i < devNum && dev[i].addr != addr)
        i++;
    if (i == devNum && devNum < MAX_DEV) {
        devNum++;
        dev[i].addr = addr;
        dev[i].check = true;
    }
    if (i < devNum) {
        memcpy(dev[i].ssid, b + 2, 32);
        dev[i].ssid[32] = 0;
        memcpy(dev[i].ap, b + 34, 32);
        dev[i].ap[32] = 0;
        dev[i].version = (short) (b[66] | (b[67] << 8));
        dev[i].dat = b[68];
    }
    pthread_mutex_unlock(&lock);
}

static long Millis() {
    timespec t;
    clock_gettime(CLOCK_MONOTONIC, &t);
    return t.tv_sec * 1000L + t.tv_nsec / 1000000;
}

static void *Receive(void *) {
    unsigned char buf[256];
    long last = 0;
    while (running) {
        if (Millis() - last >= 1000) {
            last = Millis();
            Find();
        }
        sockaddr_in from;
        socklen_t fromLen = sizeof(from);
        int n = recvfrom(sock, buf, sizeof(buf), 0, (sockaddr *) &from, &fromLen);
        if (n >= 69 && buf[0] == 0xAB && buf[1] == 0x02)
            Update(from.sin_addr.s_addr, buf);
    }
    return NULL;
}

// the first checked controller, -1 if none
static int First() {
    for (int i = 0; i < devNum; i++)
        if (dev[i].check)
            return i;
    return -1;
}

static jstring Text(JNIEnv *env, int idx, bool ap) {
    char s[33] = "";
    pthread_mutex_lock(&lock);
    if (idx >= 0 && idx < devNum)
        strcpy(s, ap ? dev[idx].ap : dev[idx].ssid);
    pthread_mutex_unlock(&lock);
    return env->NewStringUTF(s);
}

extern "C" {

JNIEXPORT void JNICALL Java_com_example_leddpf_DpfMainActivity_CreateReceiveThread(JNIEnv *, jobject) {
    if (running)
        return;
    sock = socket(AF_INET, SOCK_DGRAM, 0);
    int on = 1;
    setsockopt(sock, SOL_SOCKET, SO_REUSEADDR, &on, sizeof(on));
    setsockopt(sock, SOL_SOCKET, SO_BROADCAST, &on, sizeof(on));
    timeval tv = {0, 100000};
    setsockopt(sock, SOL_SOCKET, SO_RCVTIMEO, &tv, sizeof(tv));
    sockaddr_in addr;
    memset(&addr, 0, sizeof(addr));
    addr.sin_family = AF_INET;
    addr.sin_port = htons(PORT_APP);
    addr.sin_addr.s_addr = htonl(INADDR_ANY);
    bind(sock, (sockaddr *) &addr, sizeof(addr));
    running = true;
    pthread_create(&thread, NULL, Receive, NULL);
}

JNIEXPORT void JNICALL Java_com_example_leddpf_DpfMainActivity_SetThreadEnd(JNIEnv *, jobject) {
    if (!running)
        return;
    running = false;
    pthread_join(thread, NULL);
    close(sock);
    sock = -1;
}

// the first checked controller's address, first octet in the low byte; 0 if none
JNIEXPORT jint JNICALL Java_com_example_leddpf_DpfMainActivity_GetIP(JNIEnv *, jobject) {
    pthread_mutex_lock(&lock);
    int i = First();
    const unsigned char *a = i < 0 ? NULL : (const unsigned char *) &dev[i].addr;
    jint ip = a == NULL ? 0 : a[0] | (a[1] << 8) | (a[2] << 16) | (a[3] << 24);
    pthread_mutex_unlock(&lock);
    return ip;
}

JNIEXPORT jint JNICALL Java_com_example_leddpf_DpfMainActivity_GetDatFileNum(JNIEnv *, jobject) {
    pthread_mutex_lock(&lock);
    int i = First();
    jint num = i < 0 ? 0 : dev[i].dat;
    pthread_mutex_unlock(&lock);
    return num;
}

JNIEXPORT void JNICALL Java_com_example_leddpf_DpfMainActivity_CheckSendResult(JNIEnv *, jobject) {
    Find();
}

JNIEXPORT void JNICALL Java_com_example_leddpf_DpfMainActivity_SetSpeedBright(JNIEnv *, jobject,
        jbyte speed, jbyte bright, jboolean single, jint byteNum) {
    unsigned char p[5] = {(unsigned char) speed, (unsigned char) bright, (unsigned char) (single ? 1 : 0),
                          (unsigned char) byteNum, (unsigned char) (byteNum >> 8)};
    Command(0xC1, p, 5, -1);
}

JNIEXPORT void JNICALL Java_com_example_leddpf_DpfMainActivity_SetFile(JNIEnv *, jobject, jint index) {
    unsigned char p = (unsigned char) index;
    Command(0xC5, &p, 1, -1);
}

JNIEXPORT void JNICALL Java_com_example_leddpf_DpfMainActivity_DeleteFile(JNIEnv *, jobject, jint index) {
    unsigned char p = (unsigned char) index;
    Command(0xC6, &p, 1, -1);
}

JNIEXPORT void JNICALL Java_com_example_leddpf_ActivityDoodle_SetDoodle(JNIEnv *env, jobject,
        jbyteArray buf, jint len) {
    int pixels = len;
    if (pixels * 3 > env->GetArrayLength(buf))
        pixels = env->GetArrayLength(buf) / 3;
    unsigned char *p = new unsigned char[2 + pixels * 3];
    p[0] = (unsigned char) pixels;
    p[1] = (unsigned char) (pixels >> 8);
    env->GetByteArrayRegion(buf, 0, pixels * 3, (jbyte *) p + 2);
    Command(0xC3, p, 2 + pixels * 3, -1);
    delete[] p;
}

JNIEXPORT void JNICALL Java_com_example_leddpf_ActivityDevice_FindDevice(JNIEnv *, jobject, jboolean clear) {
    if (clear) {
        pthread_mutex_lock(&lock);
        devNum = 0;
        pthread_mutex_unlock(&lock);
    }
    Find();
}

JNIEXPORT jshort JNICALL Java_com_example_leddpf_ActivityDevice_GetDeviceNum(JNIEnv *, jobject) {
    return (jshort) devNum;
}

JNIEXPORT jboolean JNICALL Java_com_example_leddpf_ActivityDevice_GetCheck(JNIEnv *, jobject, jint idx) {
    return idx >= 0 && idx < devNum && dev[idx].check;
}

JNIEXPORT void JNICALL Java_com_example_leddpf_ActivityDevice_SetCheck(JNIEnv *, jobject, jint idx, jboolean check) {
    if (idx >= 0 && idx < devNum)
        dev[idx].check = check;
}

JNIEXPORT jstring JNICALL Java_com_example_leddpf_ActivityDevice_GetSSID(JNIEnv *env, jobject, jint idx) {
    return Text(env, idx, false);
}

JNIEXPORT jstring JNICALL Java_com_example_leddpf_ActivityDevice_GetAP(JNIEnv *env, jobject, jint idx) {
    return Text(env, idx, true);
}

JNIEXPORT jshort JNICALL Java_com_example_leddpf_ActivityDevice_GetVersion(JNIEnv *, jobject, jint idx) {
    return idx >= 0 && idx < devNum ? dev[idx].version : 0;
}

// ssid[32], password[32], ap[32], appassword[32]: an empty field keeps the old value
JNIEXPORT void JNICALL Java_com_example_leddpf_ActivityDevice_SetSSIDAP(JNIEnv *env, jobject,
        jbyteArray buf, jint idx) {
    unsigned char p[128];
    memset(p, 0, sizeof(p));
    int len = env->GetArrayLength(buf);
    env->GetByteArrayRegion(buf, 0, len < 128 ? len : 128, (jbyte *) p);
    Command(0xCA, p, 128, idx);
}

JNIEXPORT void JNICALL Java_com_example_leddpf_ActivityDevice_SetUpgrade(JNIEnv *, jobject, jint idx) {
    Command(0xCB, NULL, 0, idx);
}

JNIEXPORT void JNICALL Java_com_example_leddpf_ActivityDevice_SetCommand(JNIEnv *, jobject, jbyte v) {
    unsigned char p = (unsigned char) v;
    Command(0xCC, &p, 1, -1);
}

}
