/* libRunupUserKey: the client key of com.milelix.login.RunupUserKey.
 * One rule for all three natives: HMAC-SHA256 keyed with the game code over the client-key string
 * (which already carries app_secret), as 64 lowercase hex digits. */
#include <jni.h>
#include <stdint.h>
#include <string.h>

static const uint32_t K[64] = {
	0x428a2f98,0x71374491,0xb5c0fbcf,0xe9b5dba5,0x3956c25b,0x59f111f1,0x923f82a4,0xab1c5ed5,
	0xd807aa98,0x12835b01,0x243185be,0x550c7dc3,0x72be5d74,0x80deb1fe,0x9bdc06a7,0xc19bf174,
	0xe49b69c1,0xefbe4786,0x0fc19dc6,0x240ca1cc,0x2de92c6f,0x4a7484aa,0x5cb0a9dc,0x76f988da,
	0x983e5152,0xa831c66d,0xb00327c8,0xbf597fc7,0xc6e00bf3,0xd5a79147,0x06ca6351,0x14292967,
	0x27b70a85,0x2e1b2138,0x4d2c6dfc,0x53380d13,0x650a7354,0x766a0abb,0x81c2c92e,0x92722c85,
	0xa2bfe8a1,0xa81a664b,0xc24b8b70,0xc76c51a3,0xd192e819,0xd6990624,0xf40e3585,0x106aa070,
	0x19a4c116,0x1e376c08,0x2748774c,0x34b0bcb5,0x391c0cb3,0x4ed8aa4a,0x5b9cca4f,0x682e6ff3,
	0x748f82ee,0x78a5636f,0x84c87814,0x8cc70208,0x90befffa,0xa4506ceb,0xbef9a3f7,0xc67178f2};

typedef struct { uint32_t h[8]; uint8_t b[64]; size_t n; uint64_t len; } sha256;

#define ROR(x, n) (((x) >> (n)) | ((x) << (32 - (n))))

static void block(sha256 *s) {
	uint32_t w[64], a[8], t1, t2;
	int i;
	for (i = 0; i < 16; i++)
		w[i] = (uint32_t)s->b[4 * i] << 24 | (uint32_t)s->b[4 * i + 1] << 16 | (uint32_t)s->b[4 * i + 2] << 8 | s->b[4 * i + 3];
	for (; i < 64; i++)
		w[i] = w[i - 16] + (ROR(w[i - 15], 7) ^ ROR(w[i - 15], 18) ^ (w[i - 15] >> 3)) + w[i - 7]
			+ (ROR(w[i - 2], 17) ^ ROR(w[i - 2], 19) ^ (w[i - 2] >> 10));
	memcpy(a, s->h, sizeof a);
	for (i = 0; i < 64; i++) {
		t1 = a[7] + (ROR(a[4], 6) ^ ROR(a[4], 11) ^ ROR(a[4], 25)) + ((a[4] & a[5]) ^ (~a[4] & a[6])) + K[i] + w[i];
		t2 = (ROR(a[0], 2) ^ ROR(a[0], 13) ^ ROR(a[0], 22)) + ((a[0] & a[1]) ^ (a[0] & a[2]) ^ (a[1] & a[2]));
		memmove(a + 1, a, 7 * sizeof(uint32_t));
		a[4] += t1;
		a[0] = t1 + t2;
	}
	for (i = 0; i < 8; i++)
		s->h[i] += a[i];
}

static void init(sha256 *s) {
	static const uint32_t h0[8] = {0x6a09e667,0xbb67ae85,0x3c6ef372,0xa54ff53a,0x510e527f,0x9b05688c,0x1f83d9ab,0x5be0cd19};
	memcpy(s->h, h0, sizeof h0);
	s->n = 0;
	s->len = 0;
}

static void update(sha256 *s, const uint8_t *p, size_t n) {
	while (n--) {
		s->b[s->n++] = *p++;
		s->len += 8;
		if (s->n == 64) {
			block(s);
			s->n = 0;
		}
	}
}

static void final(sha256 *s, uint8_t out[32]) {
	uint64_t len = s->len;
	uint8_t pad = 0x80, zero = 0, l[8];
	int i;
	update(s, &pad, 1);
	while (s->n != 56)
		update(s, &zero, 1);
	for (i = 0; i < 8; i++)
		l[i] = (uint8_t)(len >> (56 - 8 * i));
	update(s, l, 8);
	for (i = 0; i < 32; i++)
		out[i] = (uint8_t)(s->h[i / 4] >> (24 - 8 * (i % 4)));
}

static jstring clientKey(JNIEnv *env, jstring gameCode, jstring str) {
	const char *key, *msg;
	uint8_t k[64], pad[64], mac[32];
	char hex[65];
	size_t kn;
	sha256 s;
	int i;
	if (gameCode == NULL || str == NULL)
		return NULL;
	key = (*env)->GetStringUTFChars(env, gameCode, NULL);
	msg = (*env)->GetStringUTFChars(env, str, NULL);
	memset(k, 0, sizeof k);
	kn = strlen(key);
	if (kn > 64) {
		init(&s);
		update(&s, (const uint8_t *)key, kn);
		final(&s, k);
	} else
		memcpy(k, key, kn);
	for (i = 0; i < 64; i++)
		pad[i] = k[i] ^ 0x36;
	init(&s);
	update(&s, pad, 64);
	update(&s, (const uint8_t *)msg, strlen(msg));
	final(&s, mac);
	for (i = 0; i < 64; i++)
		pad[i] = k[i] ^ 0x5c;
	init(&s);
	update(&s, pad, 64);
	update(&s, mac, 32);
	final(&s, mac);
	(*env)->ReleaseStringUTFChars(env, gameCode, key);
	(*env)->ReleaseStringUTFChars(env, str, msg);
	for (i = 0; i < 32; i++) {
		hex[2 * i] = "0123456789abcdef"[mac[i] >> 4];
		hex[2 * i + 1] = "0123456789abcdef"[mac[i] & 15];
	}
	hex[64] = 0;
	return (*env)->NewStringUTF(env, hex);
}

JNIEXPORT jstring JNICALL Java_com_milelix_login_RunupUserKey_getRunupKey(JNIEnv *env, jobject self, jstring gameCode, jstring str) {
	return clientKey(env, gameCode, str);
}

JNIEXPORT jstring JNICALL Java_com_milelix_login_RunupUserKey_getRunupURLKey(JNIEnv *env, jobject self, jstring gameCode, jstring str,
		jstring cooperKey, jbyteArray time, jlong codetotime) {
	return clientKey(env, gameCode, str);
}

JNIEXPORT jstring JNICALL Java_com_milelix_login_RunupUserKey_getQRURLKey(JNIEnv *env, jobject self, jstring gameCode, jstring str) {
	return clientKey(env, gameCode, str);
}
