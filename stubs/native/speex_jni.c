/* Stand-in for the app's native libspeex.so (the JNI side of com.velnevik.icolleague.portal.encode.Speex):
 * a small JNI shim that hands each call on to Debian's libspeex (narrowband, one frame a packet).
 * The build compiles it into target/native/libspeex.so, the name System.loadLibrary("speex") looks for. */
#include <jni.h>
#include <pthread.h>
#include <speex/speex.h>

static void *enc_state, *dec_state;
static SpeexBits ebits, dbits;
static int frame_size, opened;
/* the recorder and the player each open and close; the codec lives while either holds it */
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

JNIEXPORT jint JNICALL Java_com_velnevik_icolleague_portal_encode_Speex_open(JNIEnv *env, jobject obj, jint compression)
{
	pthread_mutex_lock(&lock);
	if (opened++) {
		pthread_mutex_unlock(&lock);
		return 0;
	}
	int enh = 1;
	enc_state = speex_encoder_init(&speex_nb_mode);
	dec_state = speex_decoder_init(&speex_nb_mode);
	speex_encoder_ctl(enc_state, SPEEX_SET_QUALITY, &compression);
	speex_encoder_ctl(enc_state, SPEEX_GET_FRAME_SIZE, &frame_size);
	speex_decoder_ctl(dec_state, SPEEX_SET_ENH, &enh);
	speex_bits_init(&ebits);
	speex_bits_init(&dbits);
	pthread_mutex_unlock(&lock);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_velnevik_icolleague_portal_encode_Speex_getFrameSize(JNIEnv *env, jobject obj)
{
	return opened ? frame_size : 0;
}

JNIEXPORT jint JNICALL Java_com_velnevik_icolleague_portal_encode_Speex_encode(JNIEnv *env, jobject obj,
		jshortArray lin, jint offset, jbyteArray encoded, jint size)
{
	if (!opened || size < frame_size) {
		return 0;
	}
	jshort buffer[frame_size];
	jbyte output[1024];
	jsize max = (*env)->GetArrayLength(env, encoded);
	(*env)->GetShortArrayRegion(env, lin, offset, frame_size, buffer);
	speex_bits_reset(&ebits);
	speex_encode_int(enc_state, buffer, &ebits);
	int len = speex_bits_write(&ebits, (char *) output, max < 1024 ? max : 1024);
	(*env)->SetByteArrayRegion(env, encoded, 0, len, output);
	return len;
}

JNIEXPORT jint JNICALL Java_com_velnevik_icolleague_portal_encode_Speex_decode(JNIEnv *env, jobject obj,
		jbyteArray encoded, jshortArray lin, jint size)
{
	if (!opened || (*env)->GetArrayLength(env, lin) < frame_size) {
		return 0;
	}
	jbyte buffer[size > 0 ? size : 1];
	jshort output[frame_size];
	(*env)->GetByteArrayRegion(env, encoded, 0, size, buffer);
	speex_bits_read_from(&dbits, (char *) buffer, size);
	if (speex_decode_int(dec_state, &dbits, output) != 0) {
		return 0;
	}
	(*env)->SetShortArrayRegion(env, lin, 0, frame_size, output);
	return frame_size;
}

JNIEXPORT void JNICALL Java_com_velnevik_icolleague_portal_encode_Speex_close(JNIEnv *env, jobject obj)
{
	pthread_mutex_lock(&lock);
	if (opened && --opened == 0) {
		speex_bits_destroy(&ebits);
		speex_bits_destroy(&dbits);
		speex_encoder_destroy(enc_state);
		speex_decoder_destroy(dec_state);
	}
	pthread_mutex_unlock(&lock);
}
