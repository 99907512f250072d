/*
 * Writes one generated test source below an output root without clobbering work a person has done.
 * It first classifies any existing target by its first-line hash marker and the hash of the body
 * below it, then decides from the classification and the OverwritePolicy whether to skip
 * (optionally leaving a side file), create, replace or back up and replace. Writing goes through a
 * temp file in the target directory, renamed into place. Every result comes back as a WriteOutcome
 * rather than an exception, except for null arguments.
 */
package tgen.infra.fs;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Optional;

import tgen.domain.common.Diagnostic;
import tgen.domain.common.ReasonCode;
import tgen.domain.common.ReasonCodes;
import tgen.domain.common.Severity;
import tgen.domain.output.GeneratedSource;
import tgen.domain.output.OverwritePolicy;
import tgen.domain.output.WriteOutcome;
import tgen.domain.output.WriteStatus;
import tgen.spi.TestSourceWriter;

/**
 * 기본 {@link TestSourceWriter} 구현.
 *
 * <p>정책을 한 줄씩: 생성 마커 없는 기존 파일과 사람이 고친 생성 파일(본문 해시 불일치)은
 * SAFE·SKIP 에서 덮지 않는다. 손대지 않은 이전 생성 파일은 SKIP 에서만 건너뛴다.
 * 읽을 수 없는 기존 파일은 OVERWRITE 에서만 덮는다. BACKUP 은 덮기 전에 기존 파일을 백업한다.
 * 실제 쓰기는 임시 파일을 거친 원자적 이름교체다.</p>
 */
public final class AtomicTestSourceWriter implements TestSourceWriter {

    /** 생성 파일 첫 줄에서 본문 해시를 가리키는 키 접두 */
    private static final String MARKER_HASH_KEY = "body-sha256=";
    /** 백업 루트 미지정 시 출력 루트 하 {@code .tgen-backup/} 폴백 */
    private static final String DEFAULT_BACKUP_DIR = ".tgen-backup";

    /**
     * Order is fixed: path check, classification, policy decision, dry-run exit, then backup and
     * write.
     */
    @Override
    public WriteOutcome write(GeneratedSource source, Path outputRoot, OverwritePolicy policy,
                              Path backupRoot, boolean sideFile, boolean dryRun) {
        if (source == null || outputRoot == null || policy == null) {
            throw new IllegalArgumentException("source·outputRoot·policy 는 null 일 수 없다");
        }
        String rel = source.relativePath();
        Path root = outputRoot.toAbsolutePath().normalize();
        // Both paths are absolute and normalised before the check, so ".." segments are resolved
        // first. Example: root /out and rel "../etc/x" give /etc/x, which fails startsWith and
        // returns FAILED.
        Path target = root.resolve(rel).normalize();

        // 출력 루트 탈출 방지.
        if (!target.startsWith(root)) {
            return failed(rel, ReasonCodes.OUT_PATH_ESCAPE,
                    "출력 루트 밖을 가리키는 경로라 거부: " + rel);
        }

        // 1) 기존 파일 분류 — 생성 산출물 판별.
        FileState state = classify(source, target);

        // 2) 정책 판정 단계 — 덮어써도 되나. 위험한 조합이면 여기서 건너뜀으로 끝낸다.
        switch (state) {
            // Returned before the dry-run check, so a dry run also reports UNCHANGED here, under
            // every policy.
            case GEN_SAME:
                // 손대지 않은 생성 파일이고 내용까지 동일 → 덮을 필요도 없다.
                return WriteOutcome.of(rel, WriteStatus.UNCHANGED);
            // OVERWRITE and BACKUP fall through and replace the edited file; BACKUP copies it
            // first.
            case USER_MODIFIED:
                // 생성 파일이지만 본문이 바뀌었다 = 누가 고쳐 놓았다. SAFE·SKIP 에서는 덮지 않는다.
                if (policy == OverwritePolicy.SAFE || policy == OverwritePolicy.SKIP) {
                    maybeSideFile(source, target, sideFile, dryRun);
                    return skipped(rel, WriteStatus.SKIPPED_USER_MODIFIED,
                            ReasonCodes.OUT_SKIPPED_USER_MODIFIED,
                            "사람이 고친 생성 파일이라 건너뜀(" + policy + "): " + rel);
                }
                break;
            case NO_MARKER:
                // 생성 마커 없는 기존 파일(사람 파일).
                if (policy == OverwritePolicy.SAFE || policy == OverwritePolicy.SKIP) {
                    maybeSideFile(source, target, sideFile, dryRun);
                    return skipped(rel, WriteStatus.SKIPPED_NOT_GENERATED,
                            ReasonCodes.OUT_SKIPPED_NOT_GENERATED,
                            "생성 표식이 없는 기존 파일이라 건너뜀(" + policy + "): " + rel);
                }
                break;
            // An untouched earlier generated file is replaced under SAFE; only SKIP keeps it, and
            // it reuses the not-generated status and code.
            case GEN_DIFF:
                if (policy == OverwritePolicy.SKIP) {
                    maybeSideFile(source, target, sideFile, dryRun);
                    return skipped(rel, WriteStatus.SKIPPED_NOT_GENERATED,
                            ReasonCodes.OUT_SKIPPED_NOT_GENERATED,
                            "SKIP 정책으로 기존 생성 파일을 덮지 않고 건너뜀: " + rel);
                }
                break;
            case UNREADABLE:
                // 읽지 못하는 기존 파일은 보수적으로 사람 파일 취급(덮어쓰기 정책만 예외).
                if (policy != OverwritePolicy.OVERWRITE) {
                    return skipped(rel, WriteStatus.SKIPPED_NOT_GENERATED,
                            ReasonCodes.OUT_SKIPPED_NOT_GENERATED,
                            "기존 파일을 읽을 수 없어 안전하게 건너뜀(" + policy + "): " + rel);
                }
                break;
            default:
                // NONE — 새 파일 생성.
        }

        // 3) 쓰기 단계 — 백업(BACKUP) → 원자 쓰기. dry-run 은 디스크 무변경.
        boolean exists = state != FileState.NONE;
        boolean doBackup = exists && policy == OverwritePolicy.BACKUP;
        // Decided before the dry-run exit but reported only after a successful write; a dry run
        // returns DRY_RUN instead.
        WriteStatus decided = !exists ? WriteStatus.CREATED
                : (doBackup ? WriteStatus.BACKED_UP_AND_REPLACED : WriteStatus.REPLACED_GENERATED);

        if (dryRun) {
            // dry-run: 디스크는 건드리지 않는다.
            return WriteOutcome.of(rel, WriteStatus.DRY_RUN);
        }

        try {
            // The backup comes before any write, so a failed backup throws into the catch below
            // and the target stays untouched.
            if (doBackup) {
                backupExisting(target, root, backupRoot, rel);
            }
            Files.createDirectories(target.getParent());
            // The temp file sits in the target's own directory, so the rename stays within one
            // file system, which ATOMIC_MOVE needs.
            Path tmp = Files.createTempFile(target.getParent(), ".tgen-", ".tmp");
            try {
                // Encoded with the source's own charset, the one classify reads files back with.
                byte[] bytes = source.content().getBytes(charsetOf(source));
                Files.write(tmp, bytes);
                try {
                    // REPLACE_EXISTING is needed because the target may already exist in every
                    // replace case.
                    Files.move(tmp, target,
                            StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
                } catch (IOException atomicFail) {
                    // ATOMIC_MOVE 실패 → 비원자 이름교체로 폴백.
                    Files.move(tmp, target, StandardCopyOption.REPLACE_EXISTING);
                }
            } catch (IOException writeFail) {
                try {
                    Files.deleteIfExists(tmp);
                } catch (IOException cleanupFail) {
                    writeFail.addSuppressed(cleanupFail);
                }
                throw writeFail;
            }
            return WriteOutcome.of(rel, decided);
        } catch (IOException e) {
            // Any IOException, from the backup, directory creation, temp write or move, becomes
            // FAILED with the exception's simple class name.
            return failed(rel, ReasonCodes.OUT_WRITE_FAILED,
                    "쓰기 실패(" + e.getClass().getSimpleName() + "): " + rel);
        }
    }

    /* --- 정책 판정 --- */

    private enum FileState { NONE, GEN_SAME, GEN_DIFF, USER_MODIFIED, NO_MARKER, UNREADABLE }

    /*
     * - NONE          = 파일 없음
     * - UNREADABLE    = 읽기 실패
     * - NO_MARKER     = 첫 줄에 해시 마커 없음 → 사람 파일
     * - USER_MODIFIED = 기록된 해시와 실제 본문 해시가 다름 → 누가 고침
     * - GEN_SAME      = 손대지 않은 생성 파일, 새 내용과 해시 동일
     * - GEN_DIFF      = 손대지 않은 생성 파일, 새 내용과 해시 다름
     */
    private static FileState classify(GeneratedSource source, Path target) {
        // Files are read in the source's charset via new String, which replaces bad bytes rather
        // than failing, so UNREADABLE comes only from an I/O error.
        if (!Files.exists(target)) {
            return FileState.NONE;
        }
        String existing = readOrNull(target, charsetOf(source));
        if (existing == null) {
            return FileState.UNREADABLE;
        }
        Optional<String> recorded = recordedHash(existing);
        if (recorded.isEmpty()) {
            return FileState.NO_MARKER;
        }
        // 손대지 않음 감지: 기록된 본문 해시 ↔ 실제 본문(첫 줄 아래) SHA-256.
        if (!recorded.get().equals(sha256OfBodyBelowFirstLine(existing))) {
            return FileState.USER_MODIFIED;
        }
        // Only then is the recorded hash compared with the new content's hash, to tell GEN_SAME
        // from GEN_DIFF.
        return recorded.get().equals(source.contentHash())
                ? FileState.GEN_SAME : FileState.GEN_DIFF;
    }

    /* --- 쓰기 헬퍼 --- */

    private static void backupExisting(Path target, Path root, Path backupRoot, String rel)
            throws IOException {
        // Without a backup root, backups go under the output root's .tgen-backup directory,
        // mirroring rel.
        Path base = backupRoot != null ? backupRoot.toAbsolutePath().normalize()
                : root.resolve(DEFAULT_BACKUP_DIR);
        Path dest = base.resolve(rel).normalize();
        Files.createDirectories(dest.getParent());
        Path finalDest = dest;
        int n = 1;
        // Earlier backups are never overwritten. Example: if Foo.java and Foo.java.1 exist, the
        // copy goes to Foo.java.2.
        while (Files.exists(finalDest)) {            // 기존 백업과 충돌하면 번호를 붙여 안 덮는다.
            finalDest = dest.resolveSibling(dest.getFileName().toString() + "." + n);
            n++;
        }
        Files.copy(target, finalDest, StandardCopyOption.COPY_ATTRIBUTES);
    }

    private static void maybeSideFile(GeneratedSource source, Path target,
                                      boolean sideFile, boolean dryRun) {
        // Does nothing unless side files were requested and this is a real run.
        if (!sideFile || dryRun) return;
        try {
            // Written as "<name>.tgen-new" beside the target; Files.write truncates, so a previous
            // side file is replaced.
            Path side = target.resolveSibling(target.getFileName().toString() + ".tgen-new");
            if (side.getParent() != null) Files.createDirectories(side.getParent());
            Files.write(side, source.content().getBytes(charsetOf(source)));
        } catch (IOException ignore) {
            // 옆 파일 실패는 치명적이지 않다 — 건너뜀 보고만 돌려준다.
        }
    }

    private static Charset charsetOf(GeneratedSource s) {
        return s.charset();
    }

    private static String readOrNull(Path p, Charset cs) {
        try {
            return new String(Files.readAllBytes(p), cs);
        } catch (IOException e) {
            return null;
        }
    }

    /** 첫 줄에서 생성 표식( {@code body-sha256=} )의 해시를 뽑는다. 없으면 empty. */
    private static Optional<String> recordedHash(String content) {
        // Only the first line is searched, up to the first LF.
        int nl = content.indexOf('\n');
        String firstLine = nl < 0 ? content : content.substring(0, nl);
        int i = firstLine.indexOf(MARKER_HASH_KEY);
        if (i < 0) {
            return Optional.empty();
        }
        // Everything after the key to the end of the first line, trimmed. Example: "//
        // body-sha256=ab12\r" gives "ab12", since trim also removes the CR.
        String hash = firstLine.substring(i + MARKER_HASH_KEY.length()).trim();
        return hash.isEmpty() ? Optional.empty() : Optional.of(hash);
    }

    /*
     * 본문 = 첫 줄 아래 전부. CRLF·CR 을 LF 로 통일한 뒤 UTF-8 바이트의 SHA-256 을
     * 소문자 16진수로 돌려준다.
     */
    private static String sha256OfBodyBelowFirstLine(String content) {
        // Normalising line endings first keeps a CRLF checkout of an untouched file from looking
        // USER_MODIFIED.
        String norm = content.replace("\r\n", "\n").replace("\r", "\n");
        int nl = norm.indexOf('\n');
        // Content with no line break has an empty body, so its hash is that of zero bytes.
        String body = nl < 0 ? "" : norm.substring(nl + 1);
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] d = md.digest(body.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(d.length * 2);
            for (byte b : d) {
                // Each byte becomes two lowercase hex digits, high nibble first. Example: 0xA3
                // gives "a3", so recorded hashes must be lowercase to match.
                sb.append(Character.forDigit((b >> 4) & 0xF, 16));
                sb.append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // JDK 표준 — SHA-256 은 Java SE 가 필수 제공한다.
            throw new IllegalStateException("SHA-256 을 쓸 수 없다(JDK 표준 전제 위반)", e);
        }
    }

    /**
     * Failures carry ERROR severity; skips below carry INFO.
     */
    private static WriteOutcome failed(String rel, ReasonCode code, String msg) {
        return new WriteOutcome(rel, WriteStatus.FAILED,
                java.util.Optional.of(new Diagnostic(Severity.ERROR, code, msg, null, rel, List.of())));
    }

    private static WriteOutcome skipped(String rel, WriteStatus status, ReasonCode code, String msg) {
        return new WriteOutcome(rel, status,
                java.util.Optional.of(new Diagnostic(Severity.INFO, code, msg, null, rel, List.of())));
    }
}
