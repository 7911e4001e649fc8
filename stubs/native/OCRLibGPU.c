/* Stand-in for the native OCR library libOCRLibGPU.so: implements NativeHandler's native methods
 * by handing the picture to Debian's libtesseract (English). The four data file paths that
 * initOCR receives are not needed by tesseract. */
#include <ctype.h>
#include <jni.h>
#include <stddef.h>
#include <string.h>
#include <tesseract/capi.h>

static TessBaseAPI *api = NULL;

JNIEXPORT void JNICALL Java_com_miravex_searchwidget_NativeHandler_initOCR(JNIEnv *env, jclass cls,
		jstring dictionary, jstring spellCheck, jstring naiveBayes, jstring charCategoryBayes)
{
	if (api != NULL)
		return;
	api = TessBaseAPICreate();
	if (TessBaseAPIInit3(api, NULL, "eng") != 0)
	{
		TessBaseAPIDelete(api);
		api = NULL;
	}
}

/* The text found in the BXArray's RGBA pixels, lines joined by spaces; empty when none. */
JNIEXPORT jstring JNICALL Java_com_miravex_searchwidget_NativeHandler_getResult(JNIEnv *env, jclass cls,
		jobject image, jobject ocr)
{
	jclass imageClass = (*env)->GetObjectClass(env, image);
	jint width = (*env)->GetIntField(env, image, (*env)->GetFieldID(env, imageClass, "width", "I"));
	jint height = (*env)->GetIntField(env, image, (*env)->GetFieldID(env, imageClass, "height", "I"));
	jbyteArray data = (jbyteArray) (*env)->GetObjectField(env, image,
			(*env)->GetFieldID(env, imageClass, "data", "[B"));
	if (api == NULL || data == NULL || width <= 0 || height <= 0
			|| (*env)->GetArrayLength(env, data) < width * height * 4)
		return (*env)->NewStringUTF(env, "");

	jbyte *pixels = (*env)->GetByteArrayElements(env, data, NULL);
	TessBaseAPISetImage(api, (const unsigned char *) pixels, width, height, 4, width * 4);
	char *text = TessBaseAPIGetUTF8Text(api);
	(*env)->ReleaseByteArrayElements(env, data, pixels, JNI_ABORT);
	if (text == NULL)
		return (*env)->NewStringUTF(env, "");

	char *start = text;
	while (*start && isspace((unsigned char) *start))
		start++;
	size_t length = strlen(start);
	while (length > 0 && isspace((unsigned char) start[length - 1]))
		length--;
	start[length] = '\0';
	for (char *c = start; *c; c++)
		if (*c == '\n')
			*c = ' ';

	jstring result = (*env)->NewStringUTF(env, start);
	TessDeleteText(text);
	return result;
}

JNIEXPORT void JNICALL Java_com_miravex_searchwidget_NativeHandler_destroyOCR(JNIEnv *env, jclass cls)
{
	if (api == NULL)
		return;
	TessBaseAPIEnd(api);
	TessBaseAPIDelete(api);
	api = NULL;
}
