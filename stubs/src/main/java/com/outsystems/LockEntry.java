// Stand-in for the cloud file-locking service's lock record (com.outsystems.LockEntry). The locking
// service is not reached; a lock record is only passed between the cloud file utilities.
package com.outsystems;

public class LockEntry
{
}
