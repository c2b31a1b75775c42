/*
 * Stand-in for the game's native C++ engine (libquell_library), which is not in this repository.
 * It is not the engine and plays no game. Every native method that the Java side declares prints
 * one line with its name and arguments through Java's System.out, so that a run shows what the
 * engine received. nativeIFStream keeps a copy of the bytes it is handed, which nativeOFStreamSize
 * and nativeOFStreamRead hand back; nativeDoesPreferLandscape, nativeHandleBack and
 * nativeHandleMenu answer false.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define ACTIVITY(name) Java_com_talrolio_quell_library_libActivity_##name
#define RENDERER(name) Java_com_talrolio_quell_library_EngineGLRenderer_##name
#define PURCHASES(name) Java_com_talrolio_quell_library_PurchaseManager_##name
#define INPUT(name) Java_com_talrolio_quell_library_InputManager_##name

/* The bytes of the last nativeIFStream call */
static jbyte *stream_ = NULL;
static jint streamSize_ = 0;

static void say(JNIEnv *env, const char *format, ...)
{
	char line[1024];
	va_list args;
	va_start(args, format);
	vsnprintf(line, sizeof line, format, args);
	va_end(args);

	jclass system = (*env)->FindClass(env, "java/lang/System");
	jobject out = (*env)->GetStaticObjectField(env, system,
			(*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
	jclass printStream = (*env)->GetObjectClass(env, out);
	jmethodID println = (*env)->GetMethodID(env, printStream, "println", "(Ljava/lang/String;)V");
	jstring text = (*env)->NewStringUTF(env, line);
	(*env)->CallVoidMethod(env, out, println, text);
	(*env)->DeleteLocalRef(env, text);
	(*env)->DeleteLocalRef(env, printStream);
	(*env)->DeleteLocalRef(env, out);
	(*env)->DeleteLocalRef(env, system);
}

static const char *boolean(jboolean value)
{
	return value ? "true" : "false";
}

/* Writes the first bytes of an array in hex, with "..." when there are more */
static void hexBytes(char *text, size_t room, const jbyte *bytes, jint count)
{
	size_t used = 0;
	text[0] = '\0';
	for (jint i = 0; i < count && used + 8 < room; i++)
	{
		if (i == 32)
		{
			snprintf(text + used, room - used, "...");
			return;
		}
		used += snprintf(text + used, room - used, "%02x", (unsigned char)bytes[i]);
	}
}

JNIEXPORT void JNICALL ACTIVITY(nativeInit)(JNIEnv *env, jobject self)
{
	say(env, "nativeInit()");
}

JNIEXPORT void JNICALL ACTIVITY(nativeDone)(JNIEnv *env, jobject self)
{
	say(env, "nativeDone()");
}

JNIEXPORT jboolean JNICALL ACTIVITY(nativeDoesPreferLandscape)(JNIEnv *env, jobject self)
{
	say(env, "nativeDoesPreferLandscape()");
	return JNI_FALSE;
}

JNIEXPORT void JNICALL ACTIVITY(nativeSetOrientationDegrees)(JNIEnv *env, jobject self, jint degrees)
{
	say(env, "nativeSetOrientationDegrees(%d)", degrees);
}

JNIEXPORT void JNICALL ACTIVITY(nativeTextureData)(JNIEnv *env, jclass type, jintArray pixels, jint w, jint h, jint channels)
{
	char text[200] = "";
	size_t used = 0;
	jint count = (*env)->GetArrayLength(env, pixels);
	jint *values = (*env)->GetIntArrayElements(env, pixels, NULL);
	for (jint i = 0; i < count && i < 16; i++)
		used += snprintf(text + used, sizeof text - used, "%s%08x", i ? " " : "", (unsigned int)values[i]);
	if (count > 16)
		snprintf(text + used, sizeof text - used, " ...");
	(*env)->ReleaseIntArrayElements(env, pixels, values, JNI_ABORT);
	say(env, "nativeTextureData([%s], %d, %d, %d)", text, w, h, channels);
}

JNIEXPORT void JNICALL ACTIVITY(nativePassFlags)(JNIEnv *env, jobject self, jstring flags)
{
	const char *chars = (*env)->GetStringUTFChars(env, flags, NULL);
	say(env, "nativePassFlags(%s)", chars);
	(*env)->ReleaseStringUTFChars(env, flags, chars);
}

JNIEXPORT void JNICALL ACTIVITY(nativeIFStream)(JNIEnv *env, jclass type, jbyteArray data, jint length)
{
	char text[80];
	free(stream_);
	stream_ = malloc(length > 0 ? length : 1);
	streamSize_ = length;
	(*env)->GetByteArrayRegion(env, data, 0, length, stream_);
	hexBytes(text, sizeof text, stream_, length);
	say(env, "nativeIFStream(%s, %d)", text, length);
}

JNIEXPORT jint JNICALL ACTIVITY(nativeOFStreamSize)(JNIEnv *env, jclass type)
{
	say(env, "nativeOFStreamSize()");
	return streamSize_;
}

JNIEXPORT void JNICALL ACTIVITY(nativeOFStreamRead)(JNIEnv *env, jclass type, jbyteArray data)
{
	jint room = (*env)->GetArrayLength(env, data);
	say(env, "nativeOFStreamRead(%d)", room);
	(*env)->SetByteArrayRegion(env, data, 0, room < streamSize_ ? room : streamSize_, stream_);
}

JNIEXPORT jboolean JNICALL ACTIVITY(nativeHandleBack)(JNIEnv *env, jobject self)
{
	say(env, "nativeHandleBack()");
	return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL ACTIVITY(nativeHandleMenu)(JNIEnv *env, jobject self)
{
	say(env, "nativeHandleMenu()");
	return JNI_FALSE;
}

JNIEXPORT void JNICALL ACTIVITY(nativeHandleAlertOption)(JNIEnv *env, jclass type, jint option)
{
	say(env, "nativeHandleAlertOption(%d)", option);
}

JNIEXPORT void JNICALL RENDERER(nativeRender)(JNIEnv *env, jobject self)
{
	say(env, "nativeRender()");
}

JNIEXPORT void JNICALL RENDERER(nativeResume)(JNIEnv *env, jobject self)
{
	say(env, "nativeResume()");
}

JNIEXPORT void JNICALL RENDERER(nativePause)(JNIEnv *env, jobject self)
{
	say(env, "nativePause()");
}

JNIEXPORT void JNICALL RENDERER(nativeResize)(JNIEnv *env, jobject self, jint w, jint h, jfloat xDpi, jfloat yDpi)
{
	say(env, "nativeResize(%d, %d, %g, %g)", w, h, xDpi, yDpi);
}

JNIEXPORT void JNICALL RENDERER(nativeClear)(JNIEnv *env, jobject self)
{
	say(env, "nativeClear()");
}

JNIEXPORT void JNICALL RENDERER(nativeOnTouch)(JNIEnv *env, jobject self, jint action, jfloat x, jfloat y)
{
	say(env, "nativeOnTouch(%d, %g, %g)", action, x, y);
}

JNIEXPORT void JNICALL PURCHASES(nativeFinishedTransaction)(JNIEnv *env, jobject self, jboolean success)
{
	say(env, "nativeFinishedTransaction(%s)", boolean(success));
}

JNIEXPORT void JNICALL PURCHASES(nativeHandleItemState)(JNIEnv *env, jobject self, jstring itemID, jboolean purchased)
{
	const char *chars = (*env)->GetStringUTFChars(env, itemID, NULL);
	say(env, "nativeHandleItemState(%s, %s)", chars, boolean(purchased));
	(*env)->ReleaseStringUTFChars(env, itemID, chars);
}

JNIEXPORT void JNICALL PURCHASES(nativeFinishedQueryItemList)(JNIEnv *env, jobject self, jboolean success)
{
	say(env, "nativeFinishedQueryItemList(%s)", boolean(success));
}

JNIEXPORT void JNICALL INPUT(nativeOnKey)(JNIEnv *env, jobject self, jint action, jint keyCode)
{
	say(env, "nativeOnKey(%d, %d)", action, keyCode);
}

JNIEXPORT void JNICALL INPUT(nativeOnController)(JNIEnv *env, jobject self, jfloat x, jfloat y, jfloat z, jfloat rz, jfloat hatX, jfloat hatY)
{
	say(env, "nativeOnController(%g, %g, %g, %g, %g, %g)", x, y, z, rz, hatX, hatY);
}
