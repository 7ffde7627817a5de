/*
 * TLogP.c - a plain stand-in for the TLogP native library (the log Kow model kernel), which
 * cannot be had. It holds no log Kow model: it answers with an error, so a ranking shows rank
 * files that exist and reports that none can be made.
 */
#include <jni.h>
#include <stdio.h>

JNIEXPORT jstring JNICALL Java_Upstream_Ranking_RankingThread_JNIUseModel
  (JNIEnv *env, jobject obj, jstring model_file, jstring in_file, jstring out_file,
   jstring limit, jchar sep, jchar comment)
{
  const char *name = model_file ? (*env)->GetStringUTFChars(env, model_file, NULL) : NULL;
  FILE *model = name ? fopen(name, "r") : NULL;
  char result[1024];

  if (model == NULL) {
    snprintf(result, sizeof result, "Error: Can't open model file %s", name ? name : "null");
  }
  else {
    fclose(model);
    snprintf(result, sizeof result, "Error: No log Kow model in this stand-in for TLogP");
  }
  if (name) (*env)->ReleaseStringUTFChars(env, model_file, name);
  return (*env)->NewStringUTF(env, result);
}
