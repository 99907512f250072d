/*
 * Exclusive lock on a cache folder: a file lock on <dir>/.lock, so a second run (another process
 * or the same JVM) gets none and goes on without the cache.
 */
package tgen.infra.store;

import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Optional;

/** 캐시 폴더 잠금. */
public final class CacheLock implements AutoCloseable {

    private final FileChannel channel;
    private final FileLock lock;

    private CacheLock(FileChannel channel, FileLock lock) {
        this.channel = channel;
        this.lock = lock;
    }

    /** 폴더를 만들고 잠금을 시도한다. 다른 실행이 쥐고 있으면 empty. */
    public static Optional<CacheLock> tryAcquire(Path dir) throws IOException {
        Files.createDirectories(dir);
        FileChannel ch = FileChannel.open(dir.resolve(".lock"),
                StandardOpenOption.CREATE, StandardOpenOption.WRITE);
        try {
            FileLock l = ch.tryLock();
            if (l != null) {
                return Optional.of(new CacheLock(ch, l));
            }
        } catch (OverlappingFileLockException e) {
            // 같은 JVM 안의 다른 실행이 쥐고 있다.
        } catch (IOException e) {
            ch.close();
            throw e;
        }
        ch.close();
        return Optional.empty();
    }

    @Override
    public void close() {
        try {
            lock.release();
            channel.close();
        } catch (IOException e) {
            // 닫기 실패는 다음 실행의 tryAcquire 가 드러낸다.
        }
    }
}
