/*
 * Applies a function to each item in a list and returns one ItemResult per item, in input order.
 * Runtime exceptions from an item are caught as failed results, so the other items still run. With
 * one thread or one item, it loops in the calling thread. Otherwise it submits every item to a
 * fixed pool, joins the futures in submission order, and then shuts the pool down.
 */
package tgen.app;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.Function;

/**
 * 항목 단위 병렬 스케줄러.
 *
 * <p>요청된 항목의 결과를 <b>입력 순서 그대로</b> 돌려준다. 병렬도는 생성자 인자로 받는다.
 *
 * <p>한 항목의 실패는 그 항목만 {@link ItemResult#failed(String)} 로 두고 나머지는 계속 수행한다.
 * 병렬도가 1이면 스레드풀 없이 직렬로 처리한다.
 */
public final class ParallelExecutor {

  private final int threads;

  /**
   * @param threads 병렬 스레드 수(1 이면 직렬, 스레드 풀 미사용). 0 이하면 1로 본다.
   */
  public ParallelExecutor(int threads) {
    // Zero or negative values become 1, so new ParallelExecutor(0) runs serially.
    this.threads = Math.max(1, threads);
  }

  /**
   * 항목 단위 작업을 실행하고 입력 순서 그대로의 {@link ItemResult} 목록을 돌려준다.
   *
   * @param items 처리할 입력 항목(null 원소 금지)
   * @param work 항목 → 출력 사상
   * @param <I> 입력 항목 타입
   * @param <O> 출력 타입
   * @return 입력 순서와 같은 길이의 {@link ItemResult} 목록
   */
  public <I, O> List<ItemResult<O>> mapOrdered(List<I> items, Function<I, O> work) {
    if (items == null || work == null) {
      throw new IllegalArgumentException("items·work 는 null 일 수 없다");
    }
    for (I i : items) {
      if (i == null) {
        throw new IllegalArgumentException("items 에 null 원소가 있다");
      }
    }
    if (items.isEmpty()) return List.of();

    // 병렬도 1 이거나 항목이 1건이면 스레드풀 없이 직렬 처리한다.
    if (threads == 1 || items.size() == 1) {
      List<ItemResult<O>> out = new ArrayList<>(items.size());
      for (I item : items) out.add(runOne(item, work));
      return List.copyOf(out);
    }

    // The pool never exceeds the item count; for example, 8 threads and 3 items create 3 threads.
    ExecutorService pool = Executors.newFixedThreadPool(Math.min(threads, items.size()));
    try {
      List<Future<ItemResult<O>>> futures = new ArrayList<>(items.size());
      // 제출은 입력 순서대로 — 완료 순서와 무관하게 결과 수집 순서를 입력 순서로 고정한다.
      for (I item : items) {
        Callable<ItemResult<O>> task = () -> runOne(item, work);
        futures.add(pool.submit(task));
      }
      List<ItemResult<O>> out = new ArrayList<>(items.size());
      for (Future<ItemResult<O>> f : futures) {
        out.add(joinOrdered(f));
      }
      return List.copyOf(out);
    } finally {
      // shutdown runs in finally, so the pool stops accepting work even if joining throws. On the
      // normal path every future has already been joined by this point.
      pool.shutdown();
    }
  }

  private static <I, O> ItemResult<O> runOne(I item, Function<I, O> work) {
    try {
      // ok is called inside the try, so a null result from work makes ok throw
      // IllegalArgumentException, which is caught and turns that item into a failure.
      return ItemResult.ok(work.apply(item));
    } catch (RuntimeException ex) {
      return ItemResult.failed(summarize(ex));
    }
  }

  private static <O> ItemResult<O> joinOrdered(Future<ItemResult<O>> f) {
    try {
      return f.get();
    } catch (InterruptedException ie) {
      Thread.currentThread().interrupt();
      return ItemResult.failed("실행 중단(interrupted): " + ie.getMessage());
    } catch (ExecutionException ee) {
      Throwable cause = ee.getCause() == null ? ee : ee.getCause();
      return ItemResult.failed(summarize(cause));
    }
  }

  /** 예외를 한 줄 요약으로 — 종류+메시지, 스택이 있으면 첫 프레임을 덧붙인다. */
  private static String summarize(Throwable t) {
    StackTraceElement[] st = t.getStackTrace();
    String at = st.length > 0 ? " @ " + st[0] : "";
    return t.getClass().getSimpleName() + ": " + t.getMessage() + at;
  }
}
