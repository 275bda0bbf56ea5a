/*
 * JHeatShrink: heatshrink decoder for com.daltarex.Heatshrink.decode, with heatshrink's default
 * sizes: a window of 2^8 bytes and a lookahead of 2^4.
 *
 * The bit stream is read most significant bit first. Tag 1: a literal byte in the next 8 bits.
 * Tag 0: a back-reference, index in the next 8 bits (distance index + 1) and count in the next
 * 4 bits (length count + 1). Input that ends inside a token ends the output.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define WINDOW_BITS 8
#define LOOKAHEAD_BITS 4

typedef struct {
    const unsigned char *data;
    size_t size;
    size_t bit;
} bit_reader;

/* The next count bits as a number, or -1 when the input ends first. */
static int read_bits(bit_reader *in, int count) {
    int value = 0;
    if (in->bit + count > in->size * 8) {
        return -1;
    }
    for (int i = 0; i < count; i++, in->bit++) {
        value = (value << 1) | ((in->data[in->bit / 8] >> (7 - in->bit % 8)) & 1);
    }
    return value;
}

static int put(unsigned char **out, size_t *length, size_t *capacity, unsigned char byte) {
    if (*length == *capacity) {
        size_t grown = *capacity * 2 + 64;
        unsigned char *bigger = realloc(*out, grown);
        if (bigger == NULL) {
            return 0;
        }
        *out = bigger;
        *capacity = grown;
    }
    (*out)[(*length)++] = byte;
    return 1;
}

JNIEXPORT jbyteArray JNICALL Java_com_daltarex_Heatshrink_decode(JNIEnv *env, jclass cls, jbyteArray input) {
    jsize size = (*env)->GetArrayLength(env, input);
    jbyte *bytes = (*env)->GetByteArrayElements(env, input, NULL);
    bit_reader in = {(const unsigned char *) bytes, (size_t) size, 0};
    unsigned char *out = NULL;
    size_t length = 0, capacity = 0;
    const char *error = NULL;

    for (;;) {
        int tag = read_bits(&in, 1);
        if (tag < 0) {
            break;
        }
        if (tag == 1) {
            int literal = read_bits(&in, 8);
            if (literal < 0) {
                break;
            }
            if (!put(&out, &length, &capacity, (unsigned char) literal)) {
                error = "Out of memory";
                break;
            }
        } else {
            int index = read_bits(&in, WINDOW_BITS);
            int count = index < 0 ? -1 : read_bits(&in, LOOKAHEAD_BITS);
            if (count < 0) {
                break;
            }
            size_t distance = (size_t) index + 1;
            if (distance > length) {
                error = "Back-reference before the start of the output";
                break;
            }
            for (int i = 0; i <= count && error == NULL; i++) {
                if (!put(&out, &length, &capacity, out[length - distance])) {
                    error = "Out of memory";
                }
            }
            if (error != NULL) {
                break;
            }
        }
    }
    (*env)->ReleaseByteArrayElements(env, input, bytes, JNI_ABORT);

    jbyteArray result = NULL;
    if (error != NULL) {
        jclass exception = (*env)->FindClass(env, "java/lang/IllegalArgumentException");
        (*env)->ThrowNew(env, exception, error);
    } else {
        result = (*env)->NewByteArray(env, (jsize) length);
        if (result != NULL) {
            (*env)->SetByteArrayRegion(env, result, 0, (jsize) length, (const jbyte *) out);
        }
    }
    free(out);
    return result;
}
