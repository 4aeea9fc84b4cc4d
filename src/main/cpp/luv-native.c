/*
 * luv-native: the board rules behind Column and BoardAnalyser.
 *
 * A column is 16 bits: the token count in bits 12-15 and the token mask in bits 0-11, bit i being
 * the side (0 or 1) of token i counted from the bottom. Java hands shorts in sign-extended, so
 * every input is read as `& 0xffff`.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

#define COUNT(d) (((d) & 0xffff) >> 12)
#define MASK(d) ((d) & 0xfff)
#define MAX_COLUMNS 16

typedef struct {
	int columns;
	int circular;
	int winLength;
} Analyser;

static jfieldID analyserField;

/* Column */

JNIEXPORT jint JNICALL Java_com_calnozo_lineup_game_data_Column_makeData(JNIEnv *env, jclass cls, jint count, jint mask)
{
	return (count << 12) | (mask & ((1 << count) - 1) & 0xfff);
}

JNIEXPORT jint JNICALL Java_com_calnozo_lineup_game_data_Column_appendToken(JNIEnv *env, jclass cls, jint data, jint slots, jint side)
{
	int count = COUNT(data);
	if (count >= slots)
		return -1;
	return ((count + 1) << 12) | MASK(data) | ((side & 1) << count);
}

JNIEXPORT jint JNICALL Java_com_calnozo_lineup_game_data_Column_popToken(JNIEnv *env, jclass cls, jint data, jint side)
{
	int count = COUNT(data);
	if (count == 0 || (MASK(data) & 1) != (side & 1))
		return -1;
	return ((count - 1) << 12) | (MASK(data) >> 1);
}

JNIEXPORT jint JNICALL Java_com_calnozo_lineup_game_data_Column_getTokenCount(JNIEnv *env, jclass cls, jint data)
{
	return COUNT(data);
}

JNIEXPORT jint JNICALL Java_com_calnozo_lineup_game_data_Column_getTokenMask(JNIEnv *env, jclass cls, jint data)
{
	return MASK(data);
}

/* The highest slot holding side's token, -1 if none. */
JNIEXPORT jint JNICALL Java_com_calnozo_lineup_game_data_Column_getLastTokenPosition(JNIEnv *env, jclass cls, jint data, jint side)
{
	int slot = COUNT(data);
	while (--slot >= 0)
		if (((MASK(data) >> slot) & 1) == (side & 1))
			return slot;
	return -1;
}

/* BoardAnalyser */

static Analyser *getAnalyser(JNIEnv *env, jobject self)
{
	return (Analyser *) (intptr_t) (*env)->GetLongField(env, self, analyserField);
}

JNIEXPORT void JNICALL Java_com_calnozo_lineup_game_data_BoardAnalyser_instantiate(JNIEnv *env, jobject self, jint columns, jboolean circular, jint winLength)
{
	Analyser *analyser = malloc(sizeof(Analyser));
	analyser->columns = columns;
	analyser->circular = circular;
	analyser->winLength = winLength;
	analyserField = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "jniAnalyser", "J");
	(*env)->SetLongField(env, self, analyserField, (jlong) (intptr_t) analyser);
}

JNIEXPORT void JNICALL Java_com_calnozo_lineup_game_data_BoardAnalyser_release(JNIEnv *env, jobject self)
{
	Analyser *analyser = getAnalyser(env, self);
	if (analyser != NULL) {
		free(analyser);
		(*env)->SetLongField(env, self, analyserField, 0);
	}
}

JNIEXPORT jboolean JNICALL Java_com_calnozo_lineup_game_data_BoardAnalyser_getIsCircular(JNIEnv *env, jobject self)
{
	return getAnalyser(env, self)->circular ? JNI_TRUE : JNI_FALSE;
}

/* A column index brought back onto the board across its edge. */
static int wrap(const Analyser *a, int column)
{
	return ((column % a->columns) + a->columns) % a->columns;
}

/* The side at (column, slot), or -1 for an empty cell or one off the board. */
static int cell(const Analyser *a, const jshort *columns, int column, int slot)
{
	if (a->circular)
		column = wrap(a, column);
	if (column < 0 || column >= a->columns || slot < 0 || slot >= COUNT(columns[column]))
		return -1;
	return (MASK(columns[column]) >> slot) & 1;
}

static const int steps[4][2] = { {0, 1}, {1, 0}, {1, 1}, {1, -1} };

/*
 * Looks for a line of winLength of side's tokens through (column, slot). On success it fills line
 * with its first cell (lowest column; lowest slot for a vertical line) and its step, and returns 1.
 */
static int findLine(const Analyser *a, const jshort *columns, int side, int column, int slot, int line[4])
{
	int d, back, ahead;
	for (d = 0; d < 4; d++) {
		int dc = steps[d][0], ds = steps[d][1];
		for (back = 0; back < a->winLength - 1
				&& cell(a, columns, column - (back + 1) * dc, slot - (back + 1) * ds) == side; back++);
		for (ahead = 0; ahead < a->winLength - 1
				&& cell(a, columns, column + (ahead + 1) * dc, slot + (ahead + 1) * ds) == side; ahead++);
		if (back + 1 + ahead >= a->winLength) {
			line[0] = wrap(a, column - back * dc);
			line[1] = slot - back * ds;
			line[2] = dc;
			line[3] = ds;
			return 1;
		}
	}
	return 0;
}

/*
 * After side's drop at (column, slot), a line through it wins. After side's pop from column (slot
 * -1) every token of that column is checked: side wins with a line, else the other side with one.
 * Returns the OutcomeData, or null when nobody wins.
 */
JNIEXPORT jobject JNICALL Java_com_calnozo_lineup_game_data_BoardAnalyser_analyseBoard(JNIEnv *env, jobject self, jint side, jshortArray columnArray, jint column, jint slot)
{
	const Analyser *a = getAnalyser(env, self);
	jshort columns[MAX_COLUMNS];
	int line[4], winner = -1;
	(*env)->GetShortArrayRegion(env, columnArray, 0, a->columns, columns);

	if (slot >= 0) {
		if (cell(a, columns, column, slot) == side && findLine(a, columns, side, column, slot, line))
			winner = side;
	} else {
		int other[4], otherWins = 0, s, count = COUNT(columns[column]);
		for (s = 0; s < count && winner < 0; s++) {
			int owner = cell(a, columns, column, s);
			if (owner == side) {
				if (findLine(a, columns, side, column, s, line))
					winner = side;
			} else if (!otherWins) {
				otherWins = findLine(a, columns, owner, column, s, other);
			}
		}
		if (winner < 0 && otherWins) {
			winner = side ^ 1;
			line[0] = other[0]; line[1] = other[1]; line[2] = other[2]; line[3] = other[3];
		}
	}
	if (winner < 0)
		return NULL;

	jclass outcomeClass = (*env)->FindClass(env, "com/calnozo/lineup/game/data/OutcomeData");
	jmethodID init = (*env)->GetMethodID(env, outcomeClass, "<init>", "(IIIII)V");
	return (*env)->NewObject(env, outcomeClass, init, line[0], line[1], line[2], line[3], winner);
}
