/*
 * sdfile.h - shared by the stand-ins in stubs/ (Calc2D.c, Calc3D.c, IRCheck.c, TLogP.c), which
 * replace native kernels that cannot be had. It reads an MDL SD file whole and splits it into
 * entries, each ending at a "$$$$" line; a last entry without one counts when it holds any text.
 * java_compute hands an entry to a stand-in's Java part in stubs/.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

typedef struct {
  char *text;    /* the whole file, NUL-terminated */
  long size;
  int count;     /* number of entries */
  char **start;  /* first character of each entry */
  char **end;    /* the "$$$$" line that ends it, or the end of text */
} sd_file;

/* The whole file, NUL-terminated, or NULL when it is no readable plain file. */
static char *read_text(const char *name, long *size)
{
  struct stat st;
  FILE *fp;
  char *text;
  long len;
  if (stat(name, &st) != 0 || !S_ISREG(st.st_mode) || (fp = fopen(name, "rb")) == NULL)
    return NULL;
  len = (long)st.st_size;
  text = malloc(len + 1);
  if (len > 0 && fread(text, 1, len, fp) != (size_t)len) len = 0;
  text[len] = '\0';
  fclose(fp);
  if (size != NULL) *size = len;
  return text;
}

static int is_end_line(const char *p)
{
  return strncmp(p, "$$$$", 4) == 0 && (p[4] == '\n' || p[4] == '\r' || p[4] == '\0');
}

static const char *next_line(const char *p)
{
  const char *nl = strchr(p, '\n');
  return nl ? nl + 1 : p + strlen(p);
}

/* Returns 0, or -1 when the file can't be opened. */
static int sd_open(const char *name, sd_file *sd)
{
  const char *p, *first;
  int max = 16, blank = 1;
  sd->text = read_text(name, &sd->size);
  if (sd->text == NULL) return -1;
  sd->count = 0;
  sd->start = malloc(max * sizeof(char *));
  sd->end = malloc(max * sizeof(char *));
  for (p = first = sd->text; *p; p = next_line(p)) {
    if (sd->count == max) {
      max *= 2;
      sd->start = realloc(sd->start, max * sizeof(char *));
      sd->end = realloc(sd->end, max * sizeof(char *));
    }
    if (is_end_line(p)) {
      sd->start[sd->count] = (char *)first;
      sd->end[sd->count++] = (char *)p;
      first = next_line(p);
      blank = 1;
    }
    else if (p[strspn(p, " \t\r")] != '\n' && p[strspn(p, " \t\r")] != '\0') {
      blank = 0;
    }
  }
  if (!blank) {
    if (sd->count == max) {
      sd->start = realloc(sd->start, (max + 1) * sizeof(char *));
      sd->end = realloc(sd->end, (max + 1) * sizeof(char *));
    }
    sd->start[sd->count] = (char *)first;
    sd->end[sd->count++] = sd->text + sd->size;
  }
  return 0;
}

static void sd_close(sd_file *sd)
{
  free(sd->text);
  free(sd->start);
  free(sd->end);
}

/* Line n (from 0) of an entry, or NULL past its end. */
static const char *sd_line(const char *start, const char *end, int n)
{
  while (n-- > 0 && start < end) start = next_line(start);
  return start < end ? start : NULL;
}

/* Number of atoms in the counts line, the fourth of an entry. */
static int sd_atoms(const char *start, const char *end)
{
  const char *p = sd_line(start, end, 3);
  char field[4] = { 0 };
  if (p == NULL) return 0;
  strncpy(field, p, 3);
  return atoi(field);
}

/* Writes an entry and its "$$$$" line. With xyz, the coordinates of atom k take the atom line's
   first three %10.4f columns from xyz[3k..3k+2]; the rest of the line is kept. */
static int sd_write_entry(FILE *out, const char *start, const char *end, int atoms,
                          const double *xyz)
{
  const char *p = start, *q;
  int line = 0;
  while (p < end) {
    q = next_line(p);
    if (q > end) q = end;
    if (xyz != NULL && line >= 4 && line < 4 + atoms && q - p > 30) {
      const double *c = xyz + 3 * (line - 4);
      fprintf(out, "%10.4f%10.4f%10.4f", c[0], c[1], c[2]);
      fwrite(p + 30, 1, q - p - 30, out);
    }
    else {
      fwrite(p, 1, q - p, out);
    }
    if (q == end && q > p && q[-1] != '\n') fputc('\n', out);
    p = q;
    line++;
  }
  return fputs("$$$$\n", out) < 0 ? -1 : 0;
}

/* The atom coordinates of an entry, 3 per atom, in a new array. */
static double *sd_coords(const char *start, const char *end, int atoms)
{
  double *xyz = calloc(3 * (atoms > 0 ? atoms : 1), sizeof(double));
  int k;
  for (k = 0; k < atoms; k++) {
    const char *p = sd_line(start, end, 4 + k);
    if (p != NULL) sscanf(p, "%lf %lf %lf", xyz + 3 * k, xyz + 3 * k + 1, xyz + 3 * k + 2);
  }
  return xyz;
}

/* The first line of an entry, without its line end. */
static void entry_title(const char *start, const char *end, char *title, int size)
{
  int len = (int)strcspn(start, "\r\n");
  if (start + len > end) len = (int)(end - start);
  if (len >= size) len = size - 1;
  memcpy(title, start, len);
  title[len] = '\0';
}

/* Hands an entry's text to the static double[] compute(byte[]) of a stand-in's Java part
   (stubs/<cls>.java, on the program's class path) and copies at most max of its values into
   values. Returns how many it gave, or -1 when the call failed: a Java exception is printed and
   cleared, never passed on. */
static int java_compute(JNIEnv *env, const char *cls, const char *start, const char *end,
                        double *values, int max)
{
  jclass java = (*env)->FindClass(env, cls);
  jmethodID mid = java ? (*env)->GetStaticMethodID(env, java, "compute", "([B)[D") : NULL;
  jbyteArray text = mid ? (*env)->NewByteArray(env, (jsize)(end - start)) : NULL;
  jdoubleArray result = NULL;
  int count = -1;
  if (text != NULL) {
    (*env)->SetByteArrayRegion(env, text, 0, (jsize)(end - start), (const jbyte *)start);
    result = (*env)->CallStaticObjectMethod(env, java, mid, text);
  }
  if ((*env)->ExceptionCheck(env)) {
    (*env)->ExceptionDescribe(env);
  }
  else if (result != NULL) {
    count = (*env)->GetArrayLength(env, result);
    if (count > max) count = max;
    (*env)->GetDoubleArrayRegion(env, result, 0, count, values);
  }
  if (result) (*env)->DeleteLocalRef(env, result);
  if (text) (*env)->DeleteLocalRef(env, text);
  if (java) (*env)->DeleteLocalRef(env, java);
  return count;
}

static jstring answer(JNIEnv *env, const char *text)
{
  return (*env)->NewStringUTF(env, text);
}
