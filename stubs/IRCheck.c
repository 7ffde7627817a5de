/*
 * IRCheck.c - a plain stand-in for the IRCheck native library (the IR model kernel), which
 * cannot be had. A model is its structures (IRData/<model>/mol_form) and their spectra
 * (IRData/<model>/jcamp_data), entry i with spectrum i. A candidate is scored with the Pearson
 * correlation of the unknown spectrum and the spectrum of the model structure of nearest atom
 * composition. The correlation limits, the format and algorithm codes and the auxiliary file
 * are not needed.
 */
#include <math.h>
#include "sdfile.h"

#define MAX_SYMBOLS 32

static volatile int abort_flag = 0;

typedef struct { char symbol[4]; int count; } element_count;
typedef struct { element_count el[MAX_SYMBOLS]; int size; } composition;
typedef struct { double *y; int size; } spectrum;

static void show(JNIEnv *env, jobject obj, const char *text)
{
  jclass cls = (*env)->GetObjectClass(env, obj);
  jmethodID mid = (*env)->GetMethodID(env, cls, "CallbackShow", "(Ljava/lang/String;)V");
  if (mid != NULL) (*env)->CallVoidMethod(env, obj, mid, (*env)->NewStringUTF(env, text));
}

/* Between two entries: true when the user asked to stop since the kernel call began. */
static int stopped(void)
{
  return abort_flag;
}

static int count_of(const composition *c, const char *symbol)
{
  int k;
  for (k = 0; k < c->size; k++)
    if (strcmp(c->el[k].symbol, symbol) == 0) return c->el[k].count;
  return 0;
}

static void read_composition(const char *start, const char *end, composition *c)
{
  int atoms = sd_atoms(start, end), k, j;
  char symbol[4];
  c->size = 0;
  for (k = 0; k < atoms; k++) {
    const char *p = sd_line(start, end, 4 + k);
    if (p == NULL || sscanf(p, "%*s %*s %*s %3s", symbol) != 1) continue;
    for (j = 0; j < c->size && strcmp(c->el[j].symbol, symbol) != 0; j++) ;
    if (j == c->size) {
      if (j == MAX_SYMBOLS) continue;
      strcpy(c->el[j].symbol, symbol);
      c->el[j].count = 0;
      c->size++;
    }
    c->el[j].count++;
  }
}

/* The sum of the differences of the counts of each atom symbol. */
static int distance(const composition *a, const composition *b)
{
  int k, sum = 0;
  for (k = 0; k < a->size; k++) sum += abs(a->el[k].count - count_of(b, a->el[k].symbol));
  for (k = 0; k < b->size; k++)
    if (count_of(a, b->el[k].symbol) == 0) sum += b->el[k].count;
  return sum;
}

/* Reads the spectra of a JCAMP-DX file: the Y values after ##XYDATA= up to the next ## line,
   each data line being an X value and then Y values. Returns the number of spectra, -1 when
   the file can't be opened. */
static int read_spectra(const char *name, spectrum **spectra)
{
  char *text = read_text(name, NULL), *p, *q, *next;
  int count = 0, in_data = 0, first;
  double value;
  spectrum *s = NULL;
  *spectra = NULL;
  if (text == NULL) return -1;
  for (p = text; *p; p = (char *)next_line(p)) {
    if (strncmp(p, "##TITLE=", 8) == 0) {
      *spectra = realloc(*spectra, (count + 1) * sizeof(spectrum));
      s = *spectra + count++;
      s->y = NULL;
      s->size = 0;
      in_data = 0;
    }
    else if (strncmp(p, "##XYDATA=", 9) == 0) {
      in_data = 1;
    }
    else if (strncmp(p, "##", 2) == 0) {
      in_data = 0;
    }
    else if (in_data && s != NULL) {
      for (q = p, first = 1; *q && *q != '\n'; q = next, first = 0) {
        while (*q == ' ' || *q == '\t' || *q == ',' || *q == '\r') q++;
        value = strtod(q, &next);
        if (next == q) break;
        if (first) continue;
        s->y = realloc(s->y, (s->size + 1) * sizeof(double));
        s->y[s->size++] = value;
      }
    }
  }
  free(text);
  return count;
}

static void free_spectra(spectrum *spectra, int count)
{
  while (count-- > 0) free(spectra[count].y);
  free(spectra);
}

/* Pearson correlation over the common length; 0 when it can't be formed. */
static double correlation(const spectrum *a, const spectrum *b)
{
  int n = a->size < b->size ? a->size : b->size, k;
  double ma = 0, mb = 0, sab = 0, saa = 0, sbb = 0;
  if (n < 2) return 0.0;
  for (k = 0; k < n; k++) { ma += a->y[k]; mb += b->y[k]; }
  ma /= n;
  mb /= n;
  for (k = 0; k < n; k++) {
    sab += (a->y[k] - ma) * (b->y[k] - mb);
    saa += (a->y[k] - ma) * (a->y[k] - ma);
    sbb += (b->y[k] - mb) * (b->y[k] - mb);
  }
  if (saa == 0 || sbb == 0) return 0.0;
  return sab / sqrt(saa * sbb);
}

static int copy_file(const char *from, const char *to)
{
  long size;
  char *text = read_text(from, &size);
  FILE *out = text ? fopen(to, "wb") : NULL;
  int ok = out != NULL && fwrite(text, 1, size, out) == (size_t)size;
  if (out != NULL && fclose(out) != 0) ok = 0;
  free(text);
  return ok;
}

JNIEXPORT jstring JNICALL Java_Upstream_IRCheck_NewModelThread_JNINewModel
  (JNIEnv *env, jobject obj, jstring pathname, jstring inp, jstring dipol, jstring jmp,
   jstring spz, jstring moldim, jchar format, jchar algo)
{
  const char *model = (*env)->GetStringUTFChars(env, pathname, NULL);
  const char *inp_name = (*env)->GetStringUTFChars(env, inp, NULL);
  const char *jmp_name = (*env)->GetStringUTFChars(env, jmp, NULL);
  char result[2048], path[1024], text[256];
  spectrum *spectra;
  int num_spectra = -1, k;
  sd_file sd;

  abort_flag = 0;
  show(env, obj, "Reading structures");
  if (sd_open(inp_name, &sd) != 0) {
    snprintf(result, sizeof result, "Error: Can't open structure file %s", inp_name);
    goto done;
  }
  for (k = 0; k < sd.count; k++) {
    if (stopped()) {
      snprintf(result, sizeof result, "Calculation stopped by user!");
      goto close;
    }
    snprintf(text, sizeof text, "Structure %d of %d", k + 1, sd.count);
    show(env, obj, text);
  }
  show(env, obj, "Reading spectra");
  num_spectra = read_spectra(jmp_name, &spectra);
  if (num_spectra < 0) {
    snprintf(result, sizeof result, "Error: Can't open spectra file %s", jmp_name);
  }
  else if (sd.count == 0 || num_spectra != sd.count) {
    snprintf(result, sizeof result, "Error: %d structures but %d spectra", sd.count, num_spectra);
  }
  else {
    snprintf(path, sizeof path, "IRData/%s/mol_form", model);
    k = copy_file(inp_name, path);
    snprintf(path, sizeof path, "IRData/%s/jcamp_data", model);
    if (!k || !copy_file(jmp_name, path))
      snprintf(result, sizeof result, "Error: Can't write model IRData/%s", model);
    else
      snprintf(result, sizeof result, "IR model:    %s\nStructures:  %d\nSpectra:     %d\n",
               model, sd.count, num_spectra);
  }
  if (num_spectra > 0) free_spectra(spectra, num_spectra);
close:
  sd_close(&sd);
done:
  (*env)->ReleaseStringUTFChars(env, pathname, model);
  (*env)->ReleaseStringUTFChars(env, inp, inp_name);
  (*env)->ReleaseStringUTFChars(env, jmp, jmp_name);
  return answer(env, result);
}

JNIEXPORT jstring JNICALL Java_Upstream_IRCheck_UseModelThread_JNIUseIRModel
  (JNIEnv *env, jobject obj, jstring dirname, jfloat ext_score, jfloat mol_prox,
   jstring inp_sdf, jstring out_sdf, jstring inp_jmp, jchar format, jchar algo)
{
  const char *model = (*env)->GetStringUTFChars(env, dirname, NULL);
  const char *inp_name = (*env)->GetStringUTFChars(env, inp_sdf, NULL);
  const char *out_name = (*env)->GetStringUTFChars(env, out_sdf, NULL);
  const char *jmp_name = (*env)->GetStringUTFChars(env, inp_jmp, NULL);
  char result[2048], path[1024], title[256], best_title[256] = "", text[256];
  spectrum *unknown = NULL, *spectra = NULL;
  composition *model_comp = NULL, cand_comp;
  int num_unknown, num_spectra = -1, k, j, nearest, dist, best_dist;
  double score, best_score = -2.0;
  sd_file mod_sd, cand_sd;
  FILE *out;

  abort_flag = 0;
  mod_sd.text = cand_sd.text = NULL;
  num_unknown = read_spectra(jmp_name, &unknown);
  if (num_unknown < 0) {
    snprintf(result, sizeof result, "Error: Can't open spectrum file %s", jmp_name);
    goto done;
  }
  if (num_unknown == 0 || unknown[0].size < 2) {
    snprintf(result, sizeof result, "Error: Can't read spectrum in %s", jmp_name);
    goto done;
  }
  show(env, obj, "Reading model");
  snprintf(path, sizeof path, "IRData/%s/mol_form", model);
  if (sd_open(path, &mod_sd) != 0) {
    snprintf(result, sizeof result, "Error: Can't open model file %s", path);
    goto done;
  }
  snprintf(path, sizeof path, "IRData/%s/jcamp_data", model);
  num_spectra = read_spectra(path, &spectra);
  if (num_spectra < 0) {
    snprintf(result, sizeof result, "Error: Can't open model file %s", path);
    goto done;
  }
  model_comp = malloc((mod_sd.count + 1) * sizeof(composition));
  for (k = 0; k < mod_sd.count; k++) read_composition(mod_sd.start[k], mod_sd.end[k], model_comp + k);
  if (sd_open(inp_name, &cand_sd) != 0) {
    snprintf(result, sizeof result, "Error: Can't open structure file %s", inp_name);
    goto done;
  }
  if ((out = fopen(out_name, "w")) == NULL) {
    snprintf(result, sizeof result, "Error: Can't write output file %s", out_name);
    goto done;
  }
  for (k = 0; k < cand_sd.count; k++) {
    if (stopped()) {
      fclose(out);
      snprintf(result, sizeof result, "Calculation stopped by user!");
      goto done;
    }
    snprintf(text, sizeof text, "Candidate %d of %d", k + 1, cand_sd.count);
    show(env, obj, text);
    read_composition(cand_sd.start[k], cand_sd.end[k], &cand_comp);
    nearest = -1;
    best_dist = 0;
    for (j = 0; j < mod_sd.count; j++) {
      dist = distance(&cand_comp, model_comp + j);
      if (nearest < 0 || dist < best_dist) { nearest = j; best_dist = dist; }
    }
    score = (nearest >= 0 && nearest < num_spectra) ? correlation(spectra + nearest, unknown) : 0.0;
    entry_title(cand_sd.start[k], cand_sd.end[k], title, sizeof title);
    fprintf(out, "%d %.4f %s\n", best_dist == 0 && nearest >= 0 ? 0 : 2, score, title);
    if (score > best_score) {
      best_score = score;
      strcpy(best_title, title);
    }
  }
  if (fclose(out) != 0)
    snprintf(result, sizeof result, "Error: Can't write output file %s", out_name);
  else if (cand_sd.count == 0)
    snprintf(result, sizeof result, "Error: No structures in %s", inp_name);
  else
    snprintf(result, sizeof result, "IR model:    %s\nCandidates:  %d\nBest:        %s\n"
             "Score:       %.4f\n", model, cand_sd.count, best_title, best_score);
done:
  if (unknown != NULL) free_spectra(unknown, num_unknown);
  if (spectra != NULL) free_spectra(spectra, num_spectra);
  free(model_comp);
  if (mod_sd.text != NULL) sd_close(&mod_sd);
  if (cand_sd.text != NULL) sd_close(&cand_sd);
  (*env)->ReleaseStringUTFChars(env, dirname, model);
  (*env)->ReleaseStringUTFChars(env, inp_sdf, inp_name);
  (*env)->ReleaseStringUTFChars(env, out_sdf, out_name);
  (*env)->ReleaseStringUTFChars(env, inp_jmp, jmp_name);
  return answer(env, result);
}

JNIEXPORT void JNICALL Java_Upstream_IRCheck_NewModelThread_JNIAbortKernel
  (JNIEnv *env, jobject obj)
{
  abort_flag = 1;
}

JNIEXPORT void JNICALL Java_Upstream_IRCheck_UseModelThread_JNIAbortKernel
  (JNIEnv *env, jobject obj)
{
  abort_flag = 1;
}
