/*
 * TLogP.c - a plain stand-in for the TLogP native library (the log Kow model kernel), which
 * cannot be had. A null model file means its built-in estimate: the log Kow of each entry of the
 * SD file from the Chemistry Development Kit, through the Java part stubs/TLogP.java, written one
 * line an entry as "<code> <value> <title>", code 30 and value 0 for an entry whose atoms can't be
 * typed. It reads no model file: one that is named is refused. The limit, separator and comment
 * are not needed.
 */
#include "sdfile.h"

JNIEXPORT jstring JNICALL Java_Upstream_Ranking_RankingThread_JNIUseModel
  (JNIEnv *env, jobject obj, jstring model_file, jstring in_file, jstring out_file,
   jstring limit, jchar sep, jchar comment)
{
  const char *name = model_file ? (*env)->GetStringUTFChars(env, model_file, NULL) : NULL;
  const char *in_name = (*env)->GetStringUTFChars(env, in_file, NULL);
  const char *out_name = (*env)->GetStringUTFChars(env, out_file, NULL);
  FILE *model = name ? fopen(name, "r") : NULL;
  char result[1024], title[256];
  double value;
  sd_file sd;
  FILE *out;
  int k, count = 0;

  if (name != NULL && model == NULL) {
    snprintf(result, sizeof result, "Error: Can't open model file %s", name);
  }
  else if (model != NULL) {
    fclose(model);
    snprintf(result, sizeof result, "Error: No log Kow model in this stand-in for TLogP");
  }
  else if (sd_open(in_name, &sd) != 0) {
    snprintf(result, sizeof result, "Error: Can't open sd-file %s", in_name);
  }
  else {
    if ((out = fopen(out_name, "w")) == NULL) {
      snprintf(result, sizeof result, "Error: Can't write file %s", out_name);
    }
    else {
      for (k = 0; k < sd.count && count >= 0; k++) {
        count = java_compute(env, "TLogP", sd.start[k], sd.end[k], &value, 1);
        entry_title(sd.start[k], sd.end[k], title, sizeof title);
        if (count == 1) fprintf(out, "0 %.2f %s\n", value, title);
        else if (count == 0) fprintf(out, "30 0 %s\n", title);
      }
      if (fclose(out) != 0)
        snprintf(result, sizeof result, "Error: Can't write file %s", out_name);
      else if (count < 0)
        snprintf(result, sizeof result, "Error: Can't estimate the log Kow of entry %d", k);
      else
        snprintf(result, sizeof result, "TLogP: %d log Kow values written", sd.count);
      if (count < 0) remove(out_name);
    }
    sd_close(&sd);
  }
  if (name) (*env)->ReleaseStringUTFChars(env, model_file, name);
  (*env)->ReleaseStringUTFChars(env, in_file, in_name);
  (*env)->ReleaseStringUTFChars(env, out_file, out_name);
  return answer(env, result);
}
