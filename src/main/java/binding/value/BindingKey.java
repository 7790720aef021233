package binding.value;

/** Stand-in for the Dagger compiler's BindingKey; equal only to itself. */
final class BindingKey {}
