/* ImagePart: JNI of ru.evvetro.cms.decoder.xuggle.part.NativePart. Copies the rectangle (x, y, pw, ph) out of
 * a planar YUV picture of w x h (Y, then U and V of ((w+1)/2) x (h/2 rounded up for 4:2:0, h for 4:2:2),
 * rows unpadded) into dist, laid out the same way for pw x ph. Both buffers are direct ByteBuffers. */
#include <jni.h>
#include <string.h>

static void plane(unsigned char *d, const unsigned char *s, int x, int y, int pw, int ph, int sw) {
	for (int r = 0; r < ph; r++)
		memcpy(d + (size_t) r * pw, s + (size_t) (y + r) * sw + x, pw);
}

static void copy(JNIEnv *env, jobject dist, jobject source, int x, int y, int pw, int ph, int w, int h, int cy) {
	unsigned char *d = (*env)->GetDirectBufferAddress(env, dist);
	unsigned char *s = (*env)->GetDirectBufferAddress(env, source);
	int cw = (w + 1) / 2, ch = (h + cy) >> cy, pcw = (pw + 1) / 2, pch = (ph + cy) >> cy;
	if (!d || !s || x < 0 || y < 0 || pw < 0 || ph < 0 || x + pw > w || y + ph > h
			|| (*env)->GetDirectBufferCapacity(env, source) < (jlong) w * h + 2L * cw * ch
			|| (*env)->GetDirectBufferCapacity(env, dist) < (jlong) pw * ph + 2L * pcw * pch) {
		(*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalArgumentException"), "ImagePart: bad rectangle or buffer");
		return;
	}
	plane(d, s, x, y, pw, ph, w);
	d += (size_t) pw * ph;
	s += (size_t) w * h;
	plane(d, s, x / 2, y >> cy, pcw, pch, cw);
	plane(d + (size_t) pcw * pch, s + (size_t) cw * ch, x / 2, y >> cy, pcw, pch, cw);
}

JNIEXPORT void JNICALL Java_ru_evvetro_cms_decoder_xuggle_part_NativePart_copyPart(JNIEnv *env, jclass cls,
		jobject dist, jobject source, jint x1, jint y1, jint x2, jint y2, jint w, jint h) {
	copy(env, dist, source, x1, y1, x2, y2, w, h, 1);
}

JNIEXPORT void JNICALL Java_ru_evvetro_cms_decoder_xuggle_part_NativePart_copyPartYUV422(JNIEnv *env, jclass cls,
		jobject dist, jobject source, jint x1, jint y1, jint x2, jint y2, jint w, jint h) {
	copy(env, dist, source, x1, y1, x2, y2, w, h, 0);
}
