/*
 * Stand-in for the installed program's native library behind pa.slave.jni.Paramset: CheckLock is
 * true when another process holds a POSIX lock on the file (fcntl F_GETLK for a write lock),
 * false when the file is free or missing.
 */
#include <jni.h>
#include <fcntl.h>
#include <unistd.h>

JNIEXPORT jboolean JNICALL Java_pa_slave_jni_Paramset_CheckLock(JNIEnv *env, jobject self, jstring lockName)
{
	const char *path = (*env)->GetStringUTFChars(env, lockName, NULL);
	int fd = open(path, O_RDONLY);
	struct flock lock = { .l_type = F_WRLCK, .l_whence = SEEK_SET };
	int locked = fd >= 0 && fcntl(fd, F_GETLK, &lock) == 0 && lock.l_type != F_UNLCK;
	if (fd >= 0)
		close(fd);
	(*env)->ReleaseStringUTFChars(env, lockName, path);
	return locked ? JNI_TRUE : JNI_FALSE;
}
