package app.random

import java.util.Random

/**
 * 通过 ThreadLocal 为每个线程提供各自的 Random 实例
 */
class ThreadLocalRandomProvider : RandomProvider() {

  /**
   * Each thread gets its own instance, so callers need no locking around the returned Random.
   */
  override fun getRandom(): Random {
    return randomHolder.get()
  }

  val randomHolder = RandomThreadLocal(0)
}
