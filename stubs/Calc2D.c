/*
 * Calc2D.c - a plain stand-in for the Calc2D native library (2D coordinate kernel and SD file
 * index), which cannot be had. It copies the asked entries of an SD file as they are; only an
 * entry whose atoms all sit at one point gets new coordinates, its 2D layout from the Chemistry
 * Development Kit through the Java part stubs/Calc2D.java. The index holds one 4-byte offset per
 * entry.
 */
#include "sdfile.h"

/* The 2D layout of an entry whose atoms all sit at one point; NULL when the entry keeps its own
   coordinates, or when no layout could be made, which sets *failed. */
static double *layout(JNIEnv *env, const char *start, const char *end, int atoms, int *failed)
{
  double *xyz = sd_coords(start, end, atoms);
  int k;
  for (k = 1; k < atoms; k++)
    if (memcmp(xyz, xyz + 3 * k, 3 * sizeof(double)) != 0) break;
  if (atoms < 2 || k < atoms ||
      java_compute(env, "Calc2D", start, end, xyz, 3 * atoms) != 3 * atoms) {
    *failed = atoms >= 2 && k == atoms;
    free(xyz);
    return NULL;
  }
  return xyz;
}

JNIEXPORT jstring JNICALL Java_Upstream_JUME_StructureDisplay_JNICalc2D
  (JNIEnv *env, jclass cls, jstring in_file, jstring out_file, jint from, jint to,
   jint dimension, jintArray index_arr, jcharArray elem_keys)
{
  const char *in_name = (*env)->GetStringUTFChars(env, in_file, NULL);
  const char *out_name = (*env)->GetStringUTFChars(env, out_file, NULL);
  jint *index = index_arr ? (*env)->GetIntArrayElements(env, index_arr, NULL) : NULL;
  char result[1024];
  sd_file sd;
  FILE *out = NULL;
  int pos, entry, atoms, failed = 0;
  double *xyz;

  if (sd_open(in_name, &sd) != 0) {
    snprintf(result, sizeof result, "Error: Can't open sd-file %s", in_name);
    goto done;
  }
  /* every entry is looked up before the output is made */
  for (pos = from; pos <= to; pos++) {
    entry = index ? index[pos - 1] : pos;
    if (entry < 1 || entry > sd.count) {
      snprintf(result, sizeof result, "Error: Entry %d not found", entry);
      goto close;
    }
  }
  out = fopen(out_name, "w");
  if (out == NULL) {
    snprintf(result, sizeof result, "Error: Can't write file %s", out_name);
    goto close;
  }
  for (pos = from; pos <= to; pos++) {
    entry = (index ? index[pos - 1] : pos) - 1;
    atoms = sd_atoms(sd.start[entry], sd.end[entry]);
    xyz = layout(env, sd.start[entry], sd.end[entry], atoms, &failed);
    if (failed) break;
    sd_write_entry(out, sd.start[entry], sd.end[entry], atoms, xyz);
    free(xyz);
  }
  if (failed) {
    fclose(out);
    snprintf(result, sizeof result, "Error: Can't lay out entry %d", entry + 1);
  }
  else if (fclose(out) != 0)
    snprintf(result, sizeof result, "Error: Can't write file %s", out_name);
  else
    snprintf(result, sizeof result, "Calc2D: %d structures written", to - from + 1);
close:
  sd_close(&sd);
done:
  if (index) (*env)->ReleaseIntArrayElements(env, index_arr, index, JNI_ABORT);
  (*env)->ReleaseStringUTFChars(env, in_file, in_name);
  (*env)->ReleaseStringUTFChars(env, out_file, out_name);
  return answer(env, result);
}

/* Writes <sdf_name>.ind and returns the number of entries, or -2 when the SD file can't be
   opened, -3 when the index can't be created and -4 when it can't be written. */
JNIEXPORT jlong JNICALL Java_Upstream_JUME_IndexThread_JNICreateIndex
  (JNIEnv *env, jclass cls, jstring sdf_name)
{
  const char *name = (*env)->GetStringUTFChars(env, sdf_name, NULL);
  char *ind_name = malloc(strlen(name) + 5);
  jlong result;
  sd_file sd;
  FILE *ind;
  int k;
  int offset;

  sprintf(ind_name, "%s.ind", name);
  if (sd_open(name, &sd) != 0) {
    result = -2;
  }
  else {
    ind = fopen(ind_name, "wb");
    if (ind == NULL) {
      result = -3;
    }
    else {
      result = sd.count;
      for (k = 0; k < sd.count; k++) {
        offset = (int)(sd.start[k] - sd.text);
        if (fwrite(&offset, 4, 1, ind) != 1) result = -4;
      }
      if (fclose(ind) != 0) result = -4;
    }
    sd_close(&sd);
  }
  free(ind_name);
  (*env)->ReleaseStringUTFChars(env, sdf_name, name);
  return result;
}
