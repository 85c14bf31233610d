/*
 * Declares a synchronizer that runs a command while holding a group of locks, each with its own
 * permission, and returns the command's result R. The map form accepts any number of locks, and
 * the other forms take one to five lock–permission pairs directly. Each command is typed over a
 * MultiLock_1x3 for the same lock type, and every form may throw MultiLockException_1x3.
 */
package org.bralazo.concurrent.synchronizers;

import java.util.Map;

import org.bralazo.commons.patterns.Identifiable_1x0;
import org.bralazo.commons.patterns.executable.Executable_1x2;
import org.bralazo.commons.patterns.version.Version_1x0;
import org.bralazo.concurrent.synchronizers.MultiLock_1x3.Permission_1x3;
import org.bralazo.concurrent.synchronizers.exception.MultiLockException_1x3;

/**
 * Through the extended interfaces, implementations also report a Float version and a Long
 * identifier.
 */
public interface Synchronizer_1x3<L> extends Version_1x0<Float>, Identifiable_1x0<Long> {
		
	<R> R synchronize(Map<L,Permission_1x3> locksMap, Executable_1x2<R,MultiLock_1x3<L>> command) throws MultiLockException_1x3;

	<R> R synchronize(L lock, Permission_1x3 permission, Executable_1x2<R,MultiLock_1x3<L>> command) throws MultiLockException_1x3;

	<R> R synchronize(L lock1, Permission_1x3 permission1, L lock2, Permission_1x3 permission2, Executable_1x2<R,MultiLock_1x3<L>> command) throws MultiLockException_1x3;

	<R> R synchronize(L lock1, Permission_1x3 permission1, L lock2, Permission_1x3 permission2, L lock3, Permission_1x3 permission3, Executable_1x2<R,MultiLock_1x3<L>> command) throws MultiLockException_1x3;

	<R> R synchronize(L lock1, Permission_1x3 permission1, L lock2, Permission_1x3 permission2, L lock3, Permission_1x3 permission3, L lock4, Permission_1x3 permission4, Executable_1x2<R,MultiLock_1x3<L>> command) throws MultiLockException_1x3;

	<R> R synchronize(L lock1, Permission_1x3 permission1, L lock2, Permission_1x3 permission2, L lock3, Permission_1x3 permission3, L lock4, Permission_1x3 permission4, L lock5, Permission_1x3 permission5, Executable_1x2<R,MultiLock_1x3<L>> command) throws MultiLockException_1x3;

}
