/*
 * An ordered list of colour operations with rounded amounts, applied one after another to a
 * ColorValues. Models are built with add until setReadOnly, after which every add throws.
 * ColorImpl combines models by copying their commands into a fresh one. Two models are equal when
 * their command lists match element by element.
 */
package color;

import java.util.ArrayList;
import java.util.List;

public class TransformModel {

    static public final class Command {

        public boolean equals(Object obj) {
            if (getClass() != obj.getClass())
                return false;

            final Command other = (Command) obj;

            if (operation != other.operation)
                return false;

            // Non-channel operations ignore the amount; channel-based ones compare it in
            // hundredths, matching how hashCode folds it in.
            return !operation.isChannelBased() || (double) Math.round(amount * 100.0) == (double) Math.round(other.amount * 100.0);
        }

        public int hashCode() {
            return operation.hashCode() + (operation.isChannelBased() ? (int) Math.round(amount * 100.0) : 0);
        }

        public void transform(ColorValues colorValues) {
            operation.transform(colorValues, amount);
        }

        Command(ColorOperation operation, double amount) {
            this.operation = operation;
            // Keeps two decimals, so 0.456 becomes 0.46.
            this.amount = (double) Math.round(amount * 100.0) / 100.0;
        }

        Command(ColorOperation operation) {
            this.operation = operation;
            this.amount = 0.0;
        }

        private final ColorOperation operation;
        private final double amount;
    }

    public TransformModel() {
        isReadOnly = false;
    }

    public boolean equals(Object obj) {
        if (getClass() != obj.getClass())
            return false;
        final TransformModel other = (TransformModel) obj;
        return commands.equals(other.commands);
    }

    public int hashCode() {
        int hashCode = 0;
        // XOR ignores order, which equals does not; it stays consistent because equal lists hold
        // equal commands.
        for (Object command : commands) hashCode ^= ((Command) command).hashCode();
        return hashCode;
    }

    public final List getCommands() {
        // Returns the backing list itself; only the add methods check the read-only flag.
        return commands;
    }

    public final TransformModel add(ColorOperation operation, double amount) {
        if (isReadOnly())
            throw new AssertionError();
        commands.add(new Command(operation, amount));
        return this;
    }

    public final TransformModel add(ColorOperation operation) {
        if (isReadOnly())
            throw new AssertionError();
        // Only non-channel operations may omit an amount; channel-based ones, TINT and SHADE
        // included, throw.
        if (!operation.isChannelBased())
            commands.add(new Command(operation));
        else
            throw new AssertionError();
        return this;
    }

    public final TransformModel add(TransformModel transformModel) {
        if (isReadOnly())
            throw new AssertionError();
        // Appends the other model's Command objects as they are, keeping their order.
        for (Command command: (List<Command>) transformModel.commands) commands.add(command);
        return this;
    }

    public final TransformModel setReadOnly() {
        isReadOnly = true;
        return this;
    }

    public void transform(ColorValues colorValues) {
        // Order matters: luminance 0.62 modulated by 0.4 and then offset by 0.6 gives about 0.85,
        // but offsetting first clamps to 1.0, and modulating then gives 0.4.
        for (Object o: (List<Command>) getCommands()) ((Command) o).transform(colorValues);
    }

    public final boolean isReadOnly() {
        return isReadOnly;
    }

    public final boolean hasCommands() {
        return !commands.isEmpty();
    }

    @Override
    public String toString() {
        return "TransformModel(m_isReadOnly=" + this.isReadOnly + ", m_commands=" + commands.toString() + ")";
    }

    private final List commands = new ArrayList();
    private boolean isReadOnly;

    private static Command EMPTY_COMMANDS[] = new Command[0];

}
