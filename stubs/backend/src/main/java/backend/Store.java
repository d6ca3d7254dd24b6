package backend;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Stream;

/** The backend stand-in's data: tables of string rows kept in memory, plus the mail outbox. */
final class Store {

    /** One stored record; every value is text, as the app reads it. */
    static final class Row extends LinkedHashMap<String, String> {
        String s(String key) {
            String v = get(key);
            return v == null ? "null" : v;
        }

        double d(String key) {
            return num(get(key));
        }

        boolean is(String key, String value) {
            return value.equalsIgnoreCase(s(key));
        }

        /** A copy to add derived fields to, leaving the stored row as it is. */
        Row copy() {
            Row r = new Row();
            r.putAll(this);
            return r;
        }

        Row set(String key, Object value) {
            put(key, value instanceof Double || value instanceof Integer ? fmt(((Number) value).doubleValue())
                    : String.valueOf(value));
            return this;
        }
    }

    /** A table with its own id counter; rows keep insertion order. */
    static final class Table {
        private int seq;
        private final Map<String, Row> rows = new LinkedHashMap<>();

        Row add(Row r) {
            String now = now();
            r.put("id", String.valueOf(++seq));
            r.put("created_at", now);
            r.put("updated_at", now);
            rows.put(r.get("id"), r);
            return r;
        }

        Row get(String id) {
            return id == null ? null : rows.get(id.trim());
        }

        void remove(String id) {
            rows.remove(id);
        }

        Stream<Row> all() {
            return new ArrayList<>(rows.values()).stream();
        }

        List<Row> where(Predicate<Row> p) {
            return all().filter(p).toList();
        }

        /** Rows of one business, newest first. */
        List<Row> ofBusiness(String businessId) {
            return newest(where(r -> r.is("business_id", businessId)));
        }
    }

    static final Table users = new Table(), businesses = new Table(), categories = new Table(),
            items = new Table(), serials = new Table(), movements = new Table(), sales = new Table(),
            saleItems = new Table(), customers = new Table(), creditPayments = new Table(),
            installmentPayments = new Table(), expenses = new Table(), inputs = new Table(),
            notifications = new Table();

    static Path outbox, uploads;
    private static int mailCount, uploadCount;
    private static final SecureRandom RANDOM = new SecureRandom();
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("uuuu-M-d");

    static void init(Path outboxDir, Path uploadDir) throws IOException {
        outbox = outboxDir.toAbsolutePath().normalize();
        uploads = uploadDir.toAbsolutePath().normalize();
        Files.createDirectories(outbox);
        Files.createDirectories(uploads);
        try (Stream<Path> old = Files.list(outbox)) {
            mailCount = old.mapToInt(p -> leadingNumber(p.getFileName().toString())).max().orElse(0);
        }
        try (Stream<Path> old = Files.list(uploads)) {
            uploadCount = old.mapToInt(p -> leadingNumber(p.getFileName().toString())).max().orElse(0);
        }
    }

    private static int leadingNumber(String name) {
        int i = 0;
        while (i < name.length() && Character.isDigit(name.charAt(i))) {
            i++;
        }
        return i == 0 ? 0 : Integer.parseInt(name.substring(0, Math.min(i, 9)));
    }

    static String nextUploadName(String safeName) {
        return String.format("%06d-%s", ++uploadCount, safeName);
    }

    /** Writes the mail the real backend would send as a text file in the outbox. */
    static void mail(String to, String subject, String body) {
        String name = String.format("%06d-%s.txt", ++mailCount, to.replaceAll("[^A-Za-z0-9@._-]", "_"));
        String text = "To: " + to + "\nSubject: " + subject + "\n\n" + body + "\n";
        try {
            Files.write(outbox.resolve(name), text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write mail " + name, e);
        }
    }

    static String digits(int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) {
            b.append(RANDOM.nextInt(10));
        }
        return b.toString();
    }

    static String password() {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            b.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return b.toString();
    }

    static String now() {
        return LocalDateTime.now().format(STAMP);
    }

    static void touch(Row r) {
        r.put("updated_at", now());
    }

    /** A number as the app shows it: at most two decimals, no trailing zeros ("5", "2.5", "0"). */
    static String fmt(double v) {
        BigDecimal b = BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros();
        return b.signum() == 0 ? "0" : b.toPlainString();
    }

    /** Parses a number sent as text; anything else is 0. */
    static double num(String s) {
        try {
            return s == null ? 0 : Double.parseDouble(s.trim().replace(",", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static boolean isNumber(String s) {
        try {
            return s != null && Double.isFinite(Double.parseDouble(s.trim()));
        } catch (NumberFormatException e) {
            return false;
        }
    }

    static double sum(List<Row> rows, String key) {
        return rows.stream().mapToDouble(r -> r.d(key)).sum();
    }

    static List<Row> newest(List<Row> rows) {
        List<Row> l = new ArrayList<>(rows);
        l.sort((a, b) -> Integer.compare(Integer.parseInt(b.get("id")), Integer.parseInt(a.get("id"))));
        return l;
    }

    /**
     * Rows whose created_at falls in the report period: date is today, current_week, last_week,
     * current_month, current_year, custom_date (custom_date) or custom_range (custom_start_date to
     * custom_end_date, both included); dates as yyyy-M-d. Any other date means no period. A custom
     * date that does not parse matches nothing. Routes called without a date use the given default.
     */
    static Predicate<Row> period(BackendServer.Req q, String defaultDate) {
        String date = q.params.containsKey("date") ? q.p("date") : defaultDate;
        LocalDate today = LocalDate.now();
        LocalDate monday = today.with(DayOfWeek.MONDAY);
        LocalDate from, to;
        try {
            switch (date) {
                case "today" -> from = to = today;
                case "current_week" -> { from = monday; to = monday.plusDays(6); }
                case "last_week" -> { from = monday.minusWeeks(1); to = monday.minusDays(1); }
                case "current_month" -> { from = today.withDayOfMonth(1); to = today.withDayOfMonth(today.lengthOfMonth()); }
                case "current_year" -> { from = today.withDayOfYear(1); to = today.withDayOfYear(today.lengthOfYear()); }
                case "custom_date" -> from = to = LocalDate.parse(q.p("custom_date"), DAY);
                case "custom_range" -> {
                    from = LocalDate.parse(q.p("custom_start_date"), DAY);
                    to = LocalDate.parse(q.p("custom_end_date"), DAY);
                }
                default -> { return r -> true; }
            }
        } catch (DateTimeParseException e) {
            return r -> false;
        }
        return r -> {
            LocalDate d = LocalDate.parse(r.s("created_at").substring(0, 10));
            return !d.isBefore(from) && !d.isAfter(to);
        };
    }

    /** A filter on one field; "null" or blank means no filter. */
    static Predicate<Row> match(BackendServer.Req q, String param, String field) {
        return q.has(param) ? r -> r.is(field, q.p(param)) : r -> true;
    }

    static String fullName(Row person) {
        return person == null ? "" : (person.s("first_name") + " " + person.s("last_name")).trim();
    }

    private Store() {
    }
}
