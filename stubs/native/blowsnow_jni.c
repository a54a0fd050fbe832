/* Stand-in for the native libBlowSnow.so (JNI side of com.seldarex.JBlowSnow.JNIBlowSnowSI): hands callbs2 and
 * callbs3 on to the Java stand-in com.seldarex.JBlowSnow.BlowSnowStandIn (stubs/java), which does the work.
 * The build compiles it into target/native/libBlowSnow.so. */
#include <jni.h>

static jbyteArray hand_on(JNIEnv *env, jclass cls, jlong h, jint action, jbyteArray record, jint len)
{
	jclass standin = (*env)->FindClass(env, "com/seldarex/JBlowSnow/BlowSnowStandIn");
	if (standin == NULL) {
		return NULL;
	}
	jmethodID m = (*env)->GetStaticMethodID(env, standin, "callbs2", "(JI[BI)[B");
	if (m == NULL) {
		return NULL;
	}
	return (jbyteArray) (*env)->CallStaticObjectMethod(env, standin, m, h, action, record, len);
}

JNIEXPORT jbyteArray JNICALL Java_com_seldarex_JBlowSnow_JNIBlowSnowSI_callbs2(JNIEnv *env, jclass cls,
		jlong h, jint action, jbyteArray record, jint len)
{
	return hand_on(env, cls, h, action, record, len);
}

JNIEXPORT jbyteArray JNICALL Java_com_seldarex_JBlowSnow_JNIBlowSnowSI_callbs3(JNIEnv *env, jclass cls,
		jobject classO, jlong h, jint action, jbyteArray record, jint len)
{
	return hand_on(env, cls, h, action, record, len);
}
