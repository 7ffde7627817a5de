/*
 * Calc3D.c - a plain stand-in for the Calc3D native library (3D coordinate kernel), which
 * cannot be had. It writes the first entry of the input with the 3D coordinates that the
 * Chemistry Development Kit gives it, through the Java part stubs/Calc3D.java. op and the flags
 * are not needed.
 */
#include "sdfile.h"

JNIEXPORT jstring JNICALL Java_Upstream_JUME_StructureDisplay_JNICalc3D
  (JNIEnv *env, jclass cls, jstring in_file, jstring out_file, jint op,
   jint flag_1, jint flag_2, jint flag_3, jint flag_4)
{
  const char *in_name = (*env)->GetStringUTFChars(env, in_file, NULL);
  const char *out_name = (*env)->GetStringUTFChars(env, out_file, NULL);
  char result[1024];
  sd_file sd;
  FILE *out;
  int atoms, failed;
  double *xyz;

  if (sd_open(in_name, &sd) != 0) {
    snprintf(result, sizeof result, "Error: Can't open file %s", in_name);
  }
  else {
    if (sd.count == 0) {
      snprintf(result, sizeof result, "Error: No structure in file %s", in_name);
    }
    else if ((out = fopen(out_name, "w")) == NULL) {
      snprintf(result, sizeof result, "Error: Can't write file %s", out_name);
    }
    else {
      atoms = sd_atoms(sd.start[0], sd.end[0]);
      xyz = calloc(3 * atoms + 1, sizeof(double));
      failed = java_compute(env, "Calc3D", sd.start[0], sd.end[0], xyz, 3 * atoms) != 3 * atoms;
      if (!failed) sd_write_entry(out, sd.start[0], sd.end[0], atoms, xyz);
      free(xyz);
      if (fclose(out) != 0)
        snprintf(result, sizeof result, "Error: Can't write file %s", out_name);
      else if (failed)
        snprintf(result, sizeof result, "Error: Can't calculate 3D coordinates of %s", in_name);
      else
        snprintf(result, sizeof result, "Calc3D: coordinates of %d atoms written", atoms);
    }
    sd_close(&sd);
  }
  (*env)->ReleaseStringUTFChars(env, in_file, in_name);
  (*env)->ReleaseStringUTFChars(env, out_file, out_name);
  return answer(env, result);
}
