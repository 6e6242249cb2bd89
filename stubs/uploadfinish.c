/* Stand-in for the native game's library (libtrib): receives ToPublish's UploadFinish and reports it on stderr. */
#include <jni.h>
#include <stdio.h>

JNIEXPORT void JNICALL Java_org_obrinix_trib_ToPublish_UploadFinish(JNIEnv *env, jclass cls, jboolean result)
{
	fprintf(stderr, "UploadFinish(%s)\n", result ? "true" : "false");
}
